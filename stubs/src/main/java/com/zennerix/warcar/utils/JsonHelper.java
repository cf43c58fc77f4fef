// Stand-in for the warcar framework's JsonHelper: only the member this project calls.
package com.zennerix.warcar.utils;

import com.alibaba.fastjson.JSON;

public final class JsonHelper {

    public static <T> T convert(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
