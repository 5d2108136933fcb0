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
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTServer {

    /**
     * Serves on 127.0.0.1 (port 0 takes any free port) and returns the base URL, e.g.
     * "http://127.0.0.1:8080", which replaces every "{base}" in adcodetable.json.
     */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = read(exchange.getRequestBody());
                JSONObject tables = parse(read(PTServer.class.getResourceAsStream("adcodetable.json")).replace("{base}", base));
                String answer = null;
                if (path.equals("/config")) {
                    String request = decode(body);
                    System.out.println("config: " + request);
                    JSONArray table = tables.optJSONArray(param(request, "game_id"));
                    answer = PTStringEncoder.getInstance().push(table == null ? "" : table.toString());
                } else if (path.equals("/stat")) {
                    System.out.println("stat: " + decode(body));
                    answer = "ok";
                } else if (path.equals("/click")) {
                    answer = storeAddress(tables, param(exchange.getRequestURI().getQuery(), "game_id"));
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

    private static JSONObject parse(String json) throws IOException {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The store address of the more_apps entry with this game_id in any table, or null.
     */
    private static String storeAddress(JSONObject tables, String gameId) {
        Iterator<String> games = tables.keys();
        while (games.hasNext()) {
            JSONArray table = tables.optJSONArray(games.next());
            for (int i = 0; i < table.length(); i++) {
                JSONArray apps = table.optJSONObject(i).optJSONArray("more_apps");
                for (int j = 0; apps != null && j < apps.length(); j++) {
                    if (gameId.equals(apps.optJSONObject(j).optString("game_id"))) {
                        return "market://details?id=" + apps.optJSONObject(j).optString("package");
                    }
                }
            }
        }
        return null;
    }
}
