// Stand-in for the Getui DMP server: signed access-token auth and tag lookup by ipv6, with the tags
// read from getui-tags.txt. Not the real platform.
package com.zennerix.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GetuiDmpStub {

    private final String userCode;
    private final String authCode;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> tagsByIpv6Md5 = new HashMap<>();
    private final HttpServer server;

    private GetuiDmpStub(int port, String userCode, String authCode) throws IOException {
        this.userCode = userCode;
        this.authCode = authCode;
        loadTags();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/accesser/auth", this::auth);
        server.createContext("/tags/user", this::tags);
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one); auth accepts only signatures made
     * with this user code and auth code.
     */
    public static GetuiDmpStub start(int port, String userCode, String authCode) throws IOException {
        return new GetuiDmpStub(port, userCode, authCode);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Each line of getui-tags.txt: the md5 of an ipv6, then its tags separated by commas.
     */
    private void loadTags() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                GetuiDmpStub.class.getResourceAsStream("/getui-tags.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+", 2);
                if (parts.length == 2 && !parts[0].startsWith("#")) {
                    tagsByIpv6Md5.put(parts[0], Arrays.asList(parts[1].split(",")));
                }
            }
        }
    }

    private void auth(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubHttp.query(exchange);
        String timestamp = String.valueOf(params.get("timestamp"));
        String sign1 = DigestUtils.md5Hex(userCode + DigestUtils.md5Hex(timestamp));
        String sign2 = DigestUtils.md5Hex(userCode + authCode + DigestUtils.md5Hex(timestamp));
        JSONObject body = new JSONObject();
        if (userCode.equals(params.get("user_code")) && sign1.equals(params.get("sign1"))
                && sign2.equals(params.get("sign2"))) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            body.put("code", "0");
            body.put("access_token", token);
            // Tokens are never removed from the set, so a token stays accepted here for as long as
            // this server runs, whatever expires_in reports.
            body.put("expires_in", 7200);
        } else {
            body.put("code", "10001");
            body.put("message", "bad signature");
        }
        StubHttp.answer(exchange, 200, body.toJSONString());
    }

    private void tags(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        JSONObject body = new JSONObject();
        if (!authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
            body.put("code", "10002");
            body.put("message", "bad token");
        } else {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            String ipv6Md5 = request == null ? null : request.getString("ipv6MD5");
            body.put("code", "0");
            body.put("data", tagsByIpv6Md5.getOrDefault(ipv6Md5, Collections.emptyList()));
        }
        StubHttp.answer(exchange, 200, body.toJSONString());
    }

    /**
     * Arguments: port, user code, auth code.
     */
    public static void main(String[] args) throws IOException {
        GetuiDmpStub stub = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Getui DMP stand-in on 127.0.0.1:" + stub.getPort());
    }
}
