// Stand-in for the more-apps server, which can't be had: a small loopback HTTP server that answers
// GET /smart_mobile_aadhar_app_exit_1/<app id> with {"data":[...]}, the apps kept for that id in
// moreapps.json beside this file (an unknown id gets an empty list).
// Start: java stubs/host/standin/MoreAppsServer.java [port]   (port 8088 unless given)
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class MoreAppsServer {

    private static final String PATH = "/smart_mobile_aadhar_app_exit_1/";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("More-apps stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on the loopback address; port 0 takes a free port (see getAddress()). */
    public static HttpServer start(int port) throws IOException {
        String data = data();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            String id = exchange.getRequestURI().getPath().substring(PATH.length());
            String apps = lookup(data, id);
            byte[] body = ("{\"data\":" + (apps == null ? "[]" : apps) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The data file: beside the source file when launched from it, else from the class path. */
    private static String data() throws IOException {
        String source = System.getProperty("jdk.launcher.sourcefile");
        if (source != null) {
            return Files.readString(Path.of(source).resolveSibling("moreapps.json"));
        }
        try (InputStream in = MoreAppsServer.class.getResourceAsStream("moreapps.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The raw value kept under key in the file's top-level object (values are arrays), or null. */
    private static String lookup(String json, String key) {
        int i = json.indexOf('{') + 1;
        while (true) {
            i = skipSpace(json, i);
            if (json.charAt(i) == '}') {
                return null;
            }
            int keyEnd = end(json, i);
            String name = json.substring(i + 1, keyEnd - 1);
            int start = skipSpace(json, skipSpace(json, keyEnd) + 1);
            int valueEnd = end(json, start);
            if (name.equals(key)) {
                return json.substring(start, valueEnd);
            }
            i = skipSpace(json, valueEnd);
            if (json.charAt(i) == ',') {
                i++;
            }
        }
    }

    private static int skipSpace(String s, int i) {
        while (Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /** Index just past the string, array or object starting at i. */
    private static int end(String s, int i) {
        int depth = 0;
        boolean inString = false;
        for (; ; i++) {
            char c = s.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                    if (depth == 0) {
                        return i + 1;
                    }
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0) {
                return i + 1;
            }
        }
    }
}
