/*
 * Holds shared constants: the service name string and an integer named DB.
 */
package com.zennerix.user.facade;

public class Constants {

    public static final String SERVER_NAME = "user-service";
    public static final int DB = 5;
}
