/*
 * Serializable holder of a request's device attributes: OS values, several device identifiers, and
 * MD5 forms of some of them. The no-args constructor is private and the all-args one is
 * package-private, so code outside this package builds instances through the Lombok builder.
 */
package com.zennerix.user.facade;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 用户请求的设备属性信息
 */
@Data
@ToString(callSuper = true)
@Builder
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class DevRequest implements Serializable {

    private static final long serialVersionUID = 9132608548480991005L;

    /**
     * A numeric OS field kept beside the string form osStr. Nothing here ties the two together.
     */
    private Integer os;

    private String osStr;

    // 安卓设备标识
    private String imei;

    // imei的md5值
    private String imeiMd5;

    private String anid;

    private String anidMd5;

    private String oaid;

    // 苹果
    private String idfa;

    // idfa md5值
    private String idfaMd5;

    private String gaid;

    private String gaid_md5;

    /**
     * These deprecated fields have the same names as the fields of DefinedRequest.
     */
    @Deprecated
    private String ipv6;

    @Deprecated
    private String uid;

    @Deprecated
    private String ua;
}
