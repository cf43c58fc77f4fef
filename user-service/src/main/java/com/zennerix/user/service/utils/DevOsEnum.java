/*
 * Gives each operating system the integer id that device requests carry in os.
 */
package com.zennerix.user.service.utils;

/**
 * 设备操作系统，0为未知
 */
public enum DevOsEnum {

    ANDROID(1),

    IOS(2);

    private final Integer id;

    DevOsEnum(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
