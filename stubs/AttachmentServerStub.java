/*
 * Server stand-in, not the real server: a small attendee-attachments endpoint, so that the app's
 * AttendeeAttachmentService can be tried and tested here. It serves the attachments in a JSON
 * file, an array of flat objects (oid, kind, name, url, updated_at, deleted_at):
 *
 *   java stubs/AttachmentServerStub.java <port> <attachments.json>
 *
 * Any path answers a GET with the JSON array of those whose kind equals the kind parameter, the
 * ones with a non-null deleted_at only with deleted=included; 500 while the file can't be read.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachmentServerStub {
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");

    public static void main(String[] args) throws IOException {
        start(new InetSocketAddress(Integer.parseInt(args[0])), Path.of(args[1]));
    }

    public static HttpServer start(InetSocketAddress address, Path attachments) throws IOException {
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                } else {
                    answer(exchange, attachments);
                }
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path attachments) throws IOException {
        String text;
        try {
            text = Files.readString(attachments);
        } catch (IOException e) {
            exchange.sendResponseHeaders(500, -1);
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        StringJoiner body = new StringJoiner(",", "[", "]");
        for (Matcher object = OBJECT.matcher(text); object.find(); ) {
            String attachment = object.group();
            boolean kindMatches = ("\"" + query.get("kind") + "\"").equals(field(attachment, "kind"));
            boolean deleted = !"null".equals(field(attachment, "deleted_at"));
            if (kindMatches && (!deleted || "included".equals(query.get("deleted")))) {
                body.add(attachment);
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The raw JSON value of a field of a flat object; null when it has no such field. */
    private static String field(String object, String name) {
        Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)").matcher(object);
        return value.find() ? value.group(1) : "null";
    }
}
