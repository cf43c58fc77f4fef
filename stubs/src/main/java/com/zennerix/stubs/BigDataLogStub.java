// Stand-in for the big-data log server: records each requestBody it is sent, one JSON line each,
// to its output. Not the real server.
package com.zennerix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BigDataLogStub {

    private final List<String> records = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private BigDataLogStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::record);
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one).
     */
    public static BigDataLogStub start(int port) throws IOException {
        return new BigDataLogStub(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The JSON lines recorded so far.
     */
    public List<String> getRecords() {
        return records;
    }

    public void stop() {
        server.stop(0);
    }

    private void record(HttpExchange exchange) throws IOException {
        String requestBody = StubHttp.query(exchange).get("requestBody");
        if (requestBody == null) {
            StubHttp.answer(exchange, 400, "");
            return;
        }
        records.add(requestBody);
        System.out.println(requestBody);
        StubHttp.answer(exchange, 200, "");
    }

    /**
     * Argument: port.
     */
    public static void main(String[] args) throws IOException {
        BigDataLogStub stub = start(Integer.parseInt(args[0]));
        System.out.println("Big-data log stand-in on 127.0.0.1:" + stub.getPort());
    }
}
