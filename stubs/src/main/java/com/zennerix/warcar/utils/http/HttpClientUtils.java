// Stand-in for the warcar framework's HttpClientUtils: only the members this project calls.
package com.zennerix.warcar.utils.http;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public final class HttpClientUtils {

    /**
     * Sets each header; a null map sets nothing.
     */
    public static void setHeader(HttpRequestBase request, Map<String, String> headers) {
        if (headers != null) {
            headers.forEach(request::setHeader);
        }
    }

    /**
     * Sends the object as a UTF-8 JSON body.
     */
    public static void setRequestBody(HttpEntityEnclosingRequestBase request, Object body) {
        request.setEntity(new StringEntity(JSON.toJSONString(body), ContentType.APPLICATION_JSON));
    }
}
