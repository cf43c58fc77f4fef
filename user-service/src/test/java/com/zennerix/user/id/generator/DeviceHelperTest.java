/*
 * Checks DeviceHelper.getUid. The uid is the same lower-case md5 hex whether the raw identifier or
 * its md5 field is sent. A device with nothing its os reads gives null.
 */
package com.zennerix.user.id.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

class DeviceHelperTest {

    @Test
    void aRawIdentifierAndItsMd5GiveTheSameUid() {
        String md5 = DigestUtils.md5Hex("IDFA-1");
        assertEquals(md5, DeviceHelper.getUid(new DeviceInfo().setOs(2).setIdfa("IDFA-1")));
        // The upper-case md5 is lowered, so it equals md5Hex's lower-case output.
        assertEquals(md5, DeviceHelper.getUid(new DeviceInfo().setOs(2).setIdfaMd5(md5.toUpperCase())));
        assertEquals(DigestUtils.md5Hex("anid-1"),
                DeviceHelper.getUid(new DeviceInfo().setOs(1).setAnidMd5(DigestUtils.md5Hex("anid-1"))));
    }

    @Test
    void noIdentifierGivesNull() {
        assertNull(DeviceHelper.getUid(new DeviceInfo().setOs(1)));
        // os 2 reads only idfa, so an imei alone gives null.
        assertNull(DeviceHelper.getUid(new DeviceInfo().setOs(2).setImei("860000000000001")));
    }
}
