package com.zennerix.user.id.generator;

import com.zennerix.user.service.utils.DevOsEnum;

import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Gives one stable uid per device: the lower-case md5 hex of its identifier, so a raw identifier and
 * its md5 field give the same uid. Android takes imei, oaid, anid; iOS takes idfa; an unknown os
 * takes the first of imei, oaid, anid, idfa. No identifier gives null.
 */
public final class DeviceHelper {

    public static String getUid(DeviceInfo info) {
        String imei = md5(info.getImei(), info.getImeiMd5());
        String oaid = md5(info.getOaid(), null);
        String anid = md5(info.getAnid(), info.getAnidMd5());
        String idfa = md5(info.getIdfa(), info.getIdfaMd5());
        if (info.getOs() == DevOsEnum.ANDROID.getId()) {
            return first(imei, oaid, anid);
        }
        if (info.getOs() == DevOsEnum.IOS.getId()) {
            return idfa;
        }
        return first(imei, oaid, anid, idfa);
    }

    private static String md5(String raw, String md5) {
        if (StringUtils.isNotBlank(raw)) {
            return DigestUtils.md5Hex(raw);
        }
        return StringUtils.isNotBlank(md5) ? md5.toLowerCase() : null;
    }

    private static String first(String... uids) {
        return Stream.of(uids).filter(StringUtils::isNotBlank).findFirst().orElse(null);
    }
}
