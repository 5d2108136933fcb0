// Stand-in for the maker's ad-code/stat server: answers the ad code table (/config), prints stats (/stat) and answers more-app clicks (/click).
package ptserver;

import com.norvivo.appetizer.recipes.utils.PTStringEncoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PTServer {

    private static HttpServer server;

    /**
     * Serves on 127.0.0.1 (port 0 takes any free port) and returns the base URL, e.g.
     * "http://127.0.0.1:8080", which replaces every "{base}" in adcodetable.json.
     */
    public static String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = read(exchange.getRequestBody());
                String table = read(PTServer.class.getResourceAsStream("adcodetable.json")).replace("{base}", base);
                String answer = null;
                if (path.equals("/config")) {
                    String request = decode(body);
                    System.out.println("config: " + request);
                    answer = PTStringEncoder.getInstance().push(tableFor(table, param(request, "game_id")));
                } else if (path.equals("/stat")) {
                    System.out.println("stat: " + decode(body));
                    answer = "ok";
                } else if (path.equals("/click")) {
                    // The entry's "package" must follow its "game_id" before any nested object.
                    Matcher m = Pattern.compile("\"game_id\"\\s*:\\s*\"" + Pattern.quote(param(exchange.getRequestURI().getQuery(), "game_id"))
                            + "\"[^{}]*?\"package\"\\s*:\\s*\"([^\"]*)\"").matcher(table);
                    if (m.find()) {
                        answer = "market://details?id=" + m.group(1);
                    }
                }
                // Anything else, such as icons, is a 404.
                byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        return base;
    }

    public static void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0])));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * The body is "c=" and the hex of the data, as PTHttpClient.sendEncodedHttpRequest sends it.
     */
    private static String decode(String body) {
        return PTStringEncoder.getInstance().pop(body.replaceFirst("^c=", ""));
    }

    /**
     * The value of name in "a=1&b=2", or "" when it is missing.
     */
    private static String param(String query, String name) {
        Matcher m = Pattern.compile("&" + name + "=([^&]*)").matcher("&" + query);
        return m.find() ? m.group(1) : "";
    }

    /**
     * The JSON array kept under the key gameId, or "" when there is none; brackets inside
     * strings are skipped.
     */
    private static String tableFor(String json, String gameId) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(gameId) + "\"\\s*:\\s*\\[").matcher(json);
        if (!m.find()) {
            return "";
        }
        int start = m.end() - 1;
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0) {
                return json.substring(start, i + 1);
            }
        }
        return "";
    }
}
