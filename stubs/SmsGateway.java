/*
 * Stand-in for the SMS gateway (sendsms.jsp), which can't be reached from here: an HTTP server on
 * loopback that the app reaches as its HTTP proxy (http.proxyHost, http.proxyPort), the gateway's
 * URL unchanged. It "sends" each SMS by printing every number with its text, keeps each request's
 * parameters, and answers with JSON built from the request.
 * Run: java stubs/SmsGateway.java [port, 8089 by default]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsGateway {
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public SmsGateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sendsms.jsp", this::sendSms);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void sendSms(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
        }
        String mobiles = params.getOrDefault("mobiles", "");
        String sms = params.getOrDefault("sms", "");
        int status;
        StringBuilder json = new StringBuilder("{");
        if (mobiles.isEmpty() || sms.isEmpty()) {
            status = 400;
            json.append("\"status\":\"error\",\"message\":\"mobiles and sms are required\"");
        } else {
            requests.add(params);
            status = 200;
            json.append("\"status\":\"sent\",\"senderid\":").append(quote(params.getOrDefault("senderid", "")))
                    .append(",\"sms\":").append(quote(sms)).append(",\"mobiles\":[");
            String[] numbers = mobiles.split(",");
            for (int i = 0; i < numbers.length; i++) {
                System.out.println("SMS to " + numbers[i] + ": " + sms);
                json.append(i > 0 ? "," : "").append(quote(numbers[i]));
            }
            json.append(']');
        }
        byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        SmsGateway gateway = new SmsGateway(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("SMS gateway stand-in on 127.0.0.1:" + gateway.port());
    }
}
