package com.zennerix.user.service;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts user-service. Scans all of com.zennerix.user so the facade's configuration is picked up.
 */
@SpringBootApplication(scanBasePackages = "com.zennerix.user")
public class UserServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(UserServiceApplication.class, args);
    }
}
