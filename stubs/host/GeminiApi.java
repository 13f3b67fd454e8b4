// Stand-in for the Gemini API's generateContent endpoint, on 127.0.0.1: answers from the request alone.
package host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GeminiApi {
    /**
     * Arguments: the port, and the one API key accepted.
     */
    public static void main(String[] args) throws IOException {
        String apiKey = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/v1beta/models/", exchange -> {
            // Only a key in the query string passes; the real API also takes one in the
            // x-goog-api-key header.
            if (!("key=" + apiKey).equals(exchange.getRequestURI().getQuery())) {
                reply(exchange, 400, "{\"error\":{\"message\":\"API key not valid. Please pass a valid API key.\"}}");
            } else {
                JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                reply(exchange, 200, new Gson().toJson(answer(request)));
            }
        });
        server.start();
        System.out.println("Gemini API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/v1beta/models/");
    }

    // The user's text in bold, a blank line, the system instruction's first sentence in italics,
    // and whether the googleSearch tool was sent.
    private static Map<String, Object> answer(JsonObject request) {
        String userText = firstPartText(request.getAsJsonArray("contents").get(0).getAsJsonObject());
        String instruction = firstPartText(request.getAsJsonObject("systemInstruction"));
        int sentenceEnd = instruction.indexOf(". ");
        String firstSentence = sentenceEnd == -1 ? instruction.trim() : instruction.substring(0, sentenceEnd + 1);
        boolean webSearch = false;
        if (request.has("tools")) {
            for (JsonElement tool : request.getAsJsonArray("tools")) webSearch |= tool.getAsJsonObject().has("googleSearch");
        }
        String text = "**" + userText + "**.\n\n*" + firstSentence + "*\nWeb search: " + (webSearch ? "on" : "off") + ".";

        // Only candidates[0].content.parts[0].text is sent; the real reply also carries role,
        // finishReason and usage data.
        return Map.of("candidates", List.of(Map.of("content", Map.of("parts", List.of(Map.of("text", text))))));
    }

    private static String firstPartText(JsonObject content) {
        return content.getAsJsonArray("parts").get(0).getAsJsonObject().get("text").getAsString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
