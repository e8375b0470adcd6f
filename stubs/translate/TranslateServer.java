// Stand-in for the Yandex translation server, which can't be reached here: a small HTTP server on
// this machine. It answers GET ...?key=K&text=T&lang=en-xx in the reply shape of the real server,
// {"code":200,"lang":"en-xx","text":["..."]}. Machine translation is beyond a stand-in, so the text
// it returns is the decoded request text marked with the target language, such as "fr: Hello".
// The app reads the server's address from the system property translate.url (see url()).
package translate;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TranslateServer {
    private final HttpServer server;

    private TranslateServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static TranslateServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The key is never checked here, while the real server answers a wrong key with an
                // error code instead of 200.
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                String lang = params.get("lang");
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 200);
                reply.addProperty("lang", lang);
                JsonArray text = new JsonArray();
                text.add(lang.substring(lang.indexOf('-') + 1) + ": " + params.get("text"));
                reply.add("text", text);
                byte[] body = new GsonBuilder().disableHtmlEscaping().create().toJson(reply)
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return new TranslateServer(server);
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The value for translate.url: the address the app appends key, text and lang to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1.5/tr.json/translate?";
    }

    public void stop() {
        server.stop(0);
    }
}
