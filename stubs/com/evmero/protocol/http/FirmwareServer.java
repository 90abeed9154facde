/*
 * Stand-in for the band maker's firmware server, which can't be had: a small HTTP server on this
 * machine over a folder of firmware files, laid out as <folder>/<deviceNumber>/<version>.
 * "<baseUrl()>firmware?deviceNumber=N" (GET, or POST with a form body) answers the newest version
 * for device number N with its download URL, as {"version":"...","url":"..."},
 * or 404 when the folder holds none; "/files/N/<version>" serves the file.
 * Point ApiClient at it with the system property evmero.api.httpBaseUrl (or httpsBaseUrl).
 */
package com.evmero.protocol.http;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirmwareServer {
    private final File folder;
    private final HttpServer server;

    /** Serves folder on the loopback address; port 0 takes a free one. */
    public FirmwareServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/firmware", this::check);
        server.createContext("/files/", this::file);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        String query = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        String deviceNumber = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("deviceNumber")) {
                deviceNumber = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        String newest = null;
        String[] versions = deviceNumber.isEmpty() ? null : new File(folder, deviceNumber).list();
        for (String version : versions == null ? new String[0] : versions) {
            if (newest == null || compareVersions(version, newest) > 0) {
                newest = version;
            }
        }
        if (newest == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("version", newest);
        answer.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + deviceNumber + "/" + newest);
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().normalize().getPath();
        File file = path.startsWith("/files/") ? new File(folder, path.substring(7)) : null;
        if (file == null || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Compares the numbers in two versions in turn, so "00.17.10" is newer than "00.17.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }
}
