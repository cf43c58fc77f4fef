/*
 * Binds the "user.logs" properties into a Spring bean holding the tags-lookup URL.
 */
package com.zennerix.user.facade.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Lombok's generated setter lets Spring fill bigDataTagsUrl from "user.logs.big-data-tags-url".
 */
@Configuration
@ConfigurationProperties(prefix = "user.logs")
@Data
public class LogsUrlConfiguration {

    /**
     * 日志服务器标签获取(单个用户) 域名
     */
    private String bigDataTagsUrl;

}
