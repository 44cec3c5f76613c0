package postserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Working replacement of the community post server (a PHP page that cannot be had here), written
 * from the app's calls. One POST endpoint on loopback takes the app's JSON body:
 * action "2" (lastid, lingua) answers the posts of that language, newest first, 15 at a time and
 * only those older than lastid unless it is "0"; action "1" (nome, img, data, post, lingua) stores
 * a post under the next id. Posts live in memory while it runs.
 * Start: mvn test-compile exec:java -Dexec.args=8080
 */
public class PostServer {

    private static final int PAGE = 15;

    private final HttpServer server;
    private final List<JSONObject> posts = new ArrayList<>();

    public PostServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PostServer postServer = new PostServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("PostServer: " + postServer.getUrl());
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (Exception e) {
            answer = "{\"errore\":-1}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(JSONObject request) throws Exception {
        String lingua = request.getString("lingua");
        switch (request.getString("action")) {
            case "2": {
                long lastId = Long.parseLong(request.getString("lastid"));
                JSONArray page = new JSONArray();
                boolean any = false;
                for (int i = posts.size() - 1; i >= 0; i--) {
                    JSONObject post = posts.get(i);
                    if (!post.getString("lingua").equals(lingua)) {
                        continue;
                    }
                    any = true;
                    if ((lastId == 0 || post.getLong("id") < lastId) && page.length() < PAGE) {
                        page.put(new JSONObject(post, new String[]{"id", "nome", "data", "img", "post"}));
                    }
                }
                if (!any) {
                    return new JSONObject();
                }
                JSONObject answer = new JSONObject().put("errore", 0);
                return page.length() == 0 ? answer : answer.put("madreteresa", page);
            }
            case "1": {
                if (request.optString("nome").isEmpty() || request.optString("post").isEmpty()) {
                    return new JSONObject().put("errore", -1);
                }
                long id = posts.size() + 1;
                posts.add(new JSONObject().put("id", id).put("nome", request.getString("nome"))
                        .put("data", request.optString("data")).put("img", request.optString("img"))
                        .put("post", request.getString("post")).put("lingua", lingua));
                return new JSONObject().put("errore", 0).put("success", 1).put("lastid", id);
            }
            default:
                return new JSONObject().put("errore", -1);
        }
    }
}
