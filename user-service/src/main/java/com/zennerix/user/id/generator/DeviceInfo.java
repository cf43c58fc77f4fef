package com.zennerix.user.id.generator;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The device identifiers DeviceHelper works a uid out of.
 */
@Data
@Accessors(chain = true)
public class DeviceInfo {

    private int os;

    private String imei;

    private String imeiMd5;

    private String anid;

    private String anidMd5;

    private String oaid;

    private String idfa;

    private String idfaMd5;
}
