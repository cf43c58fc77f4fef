/*
 * Builds a DeviceInfo from the device identifiers in a DevRequest and returns the uid string that
 * DeviceHelper.getUid derives from it.
 */
package com.zennerix.user.service.utils;

import com.zennerix.user.facade.DevRequest;
import com.zennerix.user.id.generator.DeviceHelper;
import com.zennerix.user.id.generator.DeviceInfo;

public final class DevHelper {

    public static String getUid(DevRequest request) {
        // A null os becomes 0 before it is set, while every other identifier is copied unchanged,
        // nulls included.
        DeviceInfo deviceInfo = new DeviceInfo()
                .setOs(null != request.getOs() ? request.getOs() : 0)
                .setImei(request.getImei())
                .setImeiMd5(request.getImeiMd5())
                .setAnid(request.getAnid())
                .setAnidMd5(request.getAnidMd5())
                .setOaid(request.getOaid())
                .setIdfa(request.getIdfa())
                .setIdfaMd5(request.getIdfaMd5());
        return DeviceHelper.getUid(deviceInfo);
    }



}
