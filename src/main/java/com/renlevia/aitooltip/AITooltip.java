/*
 * Adds an on-screen panel and a chat helper to the Minecraft client, and both get their text from
 * a Gemini generateContent request. While the panel is on, the HUD callback takes the registry id
 * of the looked-at target each frame. It then shows that id's cached description, or starts a
 * background fetch and shows a spinner until a worker thread stores the answer in aiCache. Chat
 * messages that start with an underscore never reach the server: _tooltip flips the same
 * hudEnabled flag as the key binding, and _ask sends the question on its own thread and prints the
 * reply in chat. Both kinds of request read the static CONFIG, which loadConfig fills from a JSON
 * file before any callback is registered.
 */
package com.renlevia.aitooltip;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5481;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * Client-only entry point; the instance field hudEnabled is shared by the tick, chat and HUD
 * callbacks registered in onInitializeClient, while the cache, the in-flight set and the config
 * are static.
 */
@Environment(EnvType.CLIENT)
public class AITooltip implements ClientModInitializer {

    /**
     * Because it starts false, nothing is drawn and no metadata request is made until the key or
     * _tooltip turns it on; _ask works either way.
     */
    private boolean hudEnabled = false; // Default hidden
    /**
     * Maps a registry id to its description or to an error text; nothing here removes entries, so
     * an error result stays shown for that id for the rest of the session. Worker threads write it
     * and the render callback reads it.
     */
    private static final Map<String, String> aiCache = new ConcurrentHashMap<>();
    /**
     * Holds ids with a request in flight, so later frames do not start a second worker for the
     * same id; the worker removes the id in finally, after it has already written aiCache.
     */
    private static final Set<String> currentlyFetching = ConcurrentHashMap.newKeySet();

    public static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(class_2960.method_60654("aitooltip:category"));
    /**
     * Registered in onInitializeClient with GLFW key M as its default, under the CATEGORY built
     * above, and polled at the end of every client tick.
     */
    public static final class_304 TOGGLE_KEY = new class_304("key.aitooltip.toggle", GLFW.GLFW_KEY_M, CATEGORY);

    @Override
    public void onInitializeClient() {
        // Runs before any callback is registered, so CONFIG and configError are settled before the
        // first frame reads them.
        loadConfig();

        KeyBindingHelper.registerKeyBinding(TOGGLE_KEY);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // A loop rather than an if, so each pass on which method_1436 returns true flips the
            // flag once more.
            while (TOGGLE_KEY.method_1436()) {
                hudEnabled = !hudEnabled;
                // When field_1724 is null the status message is skipped, but the flag has still
                // been flipped.
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43470("§eAI Tooltip: " + (hudEnabled ? "§aON" : "§cOFF")), true);
                }
            }
        });

        // Handles underscore-prefixed messages locally; every other message is passed through
        // unchanged.
        ClientSendMessageEvents.ALLOW_CHAT.register((message) -> {
            if (message.startsWith("_")) {
                // Drops the underscore and surrounding spaces, e.g. "_  ASK how to tame a fox"
                // gives "ASK how to tame a fox".
                String cmd = message.substring(1).trim();
                class_310 mc = class_310.method_1551();

                // Toggle Tooltip Command
                if (cmd.equalsIgnoreCase("tooltip")) {
                    hudEnabled = !hudEnabled;
                    if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("§eAI Tooltip: " + (hudEnabled ? "§aON" : "§cOFF")), true);
                }
                // Strict Prefix Command
                else if (cmd.toLowerCase().startsWith("ask ")) {
                    // The match ignores case and needs a trailing space, so "ASK how to tame a
                    // fox" yields "how to tame a fox", while a bare "_ask" (trimmed to "ask")
                    // falls to the unknown-command branch.
                    String question = cmd.substring(4).trim();
                    // Returns at once; the reply arrives later in chat, posted from a worker
                    // thread.
                    askAi(question);
                }
                else {
                    if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("§cUnknown command. Try _tooltip or _ask <question>"), false);
                }

                return false; // Return FALSE to cancel the message from sending to the server
            }
            return true; // Return TRUE to allow normal chat messages
        });

        HudRenderCallback.EVENT.register((guiGraphics, tickCounter) -> {
            // When off, returns before reading the target, so no request is started.
            if (!hudEnabled) return;

            class_310 mc = class_310.method_1551();
            class_239 hit = mc.field_1765;

            // Nothing to describe when there is no target or its type is field_1333.
            if (hit == null || hit.method_17783() == class_239.class_240.field_1333) return;

            String targetId = "";
            class_1799 iconStack = class_1799.field_8037;

            if (hit.method_17783() == class_239.class_240.field_1332) {
                class_3965 bh = (class_3965) hit;
                class_2680 state = mc.field_1687.method_8320(bh.method_17777());
                targetId = class_7923.field_41175.method_10221(state.method_26204()).toString();
                iconStack = new class_1799(state.method_26204().method_8389());
            } else if (hit.method_17783() == class_239.class_240.field_1331) {
                class_3966 eh = (class_3966) hit;
                targetId = class_7923.field_41177.method_10221(eh.method_17782().method_5864()).toString();

                class_1826 egg = class_1826.method_8019(eh.method_17782().method_5864());
                if (egg != null) iconStack = new class_1799(egg);
            }

            // Reached when the hit type matches neither branch, leaving targetId empty.
            if (targetId.isEmpty()) return;

            String textToDraw;
            boolean isLoading = false;

            // The placeholder equals ModConfig's default, so an unedited or unreadable config file
            // shows this message, or the read error, and never starts a request.
            if (CONFIG.geminiApiKey == null || CONFIG.geminiApiKey.isEmpty() || CONFIG.geminiApiKey.equals("PUT_YOUR_GEMINI_KEY_HERE")) {
                textToDraw = configError != null ? configError : "Error: API Key not configured in config/aitooltip_config.json";
            } else if (aiCache.containsKey(targetId)) {
                textToDraw = aiCache.get(targetId);
            } else {
                // Called on every frame until the answer is cached; currentlyFetching keeps these
                // repeated calls from starting more threads.
                fetchAiMetadata(targetId);
                String[] spinner = {"|", "/", "-", "\\"};
                // The frame index is (millis / 100) % 4, so the frame changes every 100 ms; e.g.
                // 1234 ms gives 12 % 4 = 0, the "|" frame.
                textToDraw = "Loading Metadata " + spinner[(int) ((System.currentTimeMillis() / 100) % spinner.length)];
                // Marks the spinner text so the truncation below leaves it whole.
                isLoading = true;
            }

            // Truncation logic: show only the first sentence unless ALT is held
            boolean altDown = GLFW.glfwGetKey(mc.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS ||
                    GLFW.glfwGetKey(mc.method_22683().method_4490(), GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;

            String displayText = textToDraw;
            // Cached text over 60 characters is cut unless either ALT key is held, e.g. a
            // 120-character answer whose first ". " is at index 40 shows its first 41 characters
            // plus " [Hold ALT]".
            if (!isLoading && !altDown && textToDraw.length() > 60) {
                int dotIdx = textToDraw.indexOf(". ");
                // If the first ". " is at index 100 or later, or is absent, the text falls back to
                // its first 60 characters plus "... [Hold ALT]".
                if (dotIdx != -1 && dotIdx < 100) displayText = textToDraw.substring(0, dotIdx + 1) + " [Hold ALT]";
                else displayText = textToDraw.substring(0, 60) + "... [Hold ALT]";
            }

            int maxTextWidth = 250;
            // Wraps displayText at 250 pixels; the widest wrapped line, not 250, then sets the box
            // width.
            List<class_5481> lines = mc.field_1772.method_1728(class_2561.method_43470(displayText), maxTextWidth);

            int maxLineWidth = 0;
            for (class_5481 line : lines) {
                int w = mc.field_1772.method_30880(line);
                if (w > maxLineWidth) maxLineWidth = w;
            }

            // The id drawn as the title can be wider than every text line, so it also bounds
            // contentWidth.
            int titleWidth = mc.field_1772.method_1727(targetId);
            boolean hasIcon = !iconStack.method_7960();
            // Reserves 24 pixels of box width for the icon, while the text is shifted right by 20
            // below.
            int iconWidth = hasIcon ? 24 : 0;

            int contentWidth = Math.max(maxLineWidth, titleWidth);
            int totalWidth = contentWidth + iconWidth;
            // Adds 30 pixels beyond the text lines: text starts 26 below y1 (6 of top padding plus
            // 20 for the title row), which leaves 4 below the last line.
            int boxHeight = 10 + 6 + (lines.size() * mc.field_1772.field_2000) + 14;

            int width = mc.method_22683().method_4486();

            // Centered horizontally at the top of the screen, with 10 pixels of padding on each side
            int x1 = (width / 2) - (totalWidth / 2) - 10;
            int y1 = 10;
            // Example: width 400 and totalWidth 150 give x1 = 200 - 75 - 10 = 115 and x2 = 200 +
            // 75 + 10 = 285.
            int x2 = (width / 2) + (totalWidth / 2) + 10;
            int y2 = y1 + boxHeight;

            // Two overlapping fills, one inset 2 pixels horizontally and one inset 2 vertically,
            // leave a 2 by 2 square uncovered at each corner.
            guiGraphics.method_25294(x1 + 2, y1, x2 - 2, y2, 0xAA000000);
            guiGraphics.method_25294(x1, y1 + 2, x2, y2 - 2, 0xAA000000);

            int drawX = x1 + 10;
            int currentY = y1 + 6;

            if (hasIcon) {
                // The icon sits at the top-left padding corner, and the title is drawn 4 pixels
                // lower on the same row.
                guiGraphics.method_51427(iconStack, drawX, currentY);
                drawX += 20;
            }

            guiGraphics.method_51433(mc.field_1772, targetId, drawX, currentY + 4, 0xFFFFAA00, false);
            currentY += 20;
            // Recomputed to the offset the title used, so the wrapped lines align under the title
            // text.
            drawX = x1 + 10 + (hasIcon ? 20 : 0);

            for (class_5481 line : lines) {
                guiGraphics.method_51430(mc.field_1772, line, drawX, currentY, 0xFFAAAAAA, false);
                // Each line advances by field_2000, matching the lines.size() * field_2000 term in
                // boxHeight.
                currentY += mc.field_1772.field_2000;
            }
        });
    }

    // --- Chat Command AI Logic ---
    private void askAi(String question) {
        // Posts a status line on the calling thread, then runs the request on a new thread so the
        // chat callback returns at once.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("§7[AI] Thinking..."), false);

        // Uses a new thread and HttpClient for each question, so the blocking send below runs off
        // the game thread.
        new Thread(() -> {
            try {
                HttpClient client = HttpClient.newHttpClient();
                JsonObject root = new JsonObject();

                JsonObject sysInst = new JsonObject();
                JsonArray sysParts = new JsonArray();
                JsonObject sysPart = new JsonObject();

                // Instructs AI to keep it short so it fits in the Minecraft chat window
                sysPart.addProperty("text", "You are a helpful Minecraft assistant. Provide a concise, step-by-step answer to the user's question. Keep it under 3-4 short paragraphs so it fits in Minecraft chat. " + (CONFIG.useWebSearch ? "Use Google Web Search if the question is about modded Minecraft or specific recipes/mechanics." : ""));
                sysParts.add(sysPart);
                sysInst.add("parts", sysParts);
                root.add("systemInstruction", sysInst);

                JsonArray contents = new JsonArray();
                JsonObject content = new JsonObject();
                JsonArray parts = new JsonArray();
                JsonObject part = new JsonObject();
                part.addProperty("text", question);
                parts.add(part);
                content.add("parts", parts);
                contents.add(content);
                root.add("contents", contents);

                // The googleSearch tool entry and the extra system sentence above are both
                // controlled by this one flag.
                if (CONFIG.useWebSearch) {
                    JsonArray tools = new JsonArray();
                    JsonObject tool = new JsonObject();
                    tool.add("googleSearch", new JsonObject());
                    tools.add(tool);
                    root.add("tools", tools);
                }

                // Posts the JSON built above to geminiApiUrl, with the key appended as a query
                // parameter.
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(CONFIG.geminiApiUrl + "?key=" + CONFIG.geminiApiKey))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(root)))
                        .build();

                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                String resBody = response.body();

                // A body that is not a JSON object throws here and lands in the catch, which
                // prints the failure message instead.
                JsonObject resJson = JsonParser.parseString(resBody).getAsJsonObject();
                String answer = "Error parsing response.";

                // Uses only the first part of the first candidate, and a candidate without content
                // or parts throws into the catch; a body with neither candidates nor error keeps
                // the default text.
                if (resJson.has("candidates")) {
                    answer = resJson.getAsJsonArray("candidates").get(0).getAsJsonObject()
                            .getAsJsonObject("content").getAsJsonArray("parts").get(0).getAsJsonObject()
                            .get("text").getAsString();
                } else if (resJson.has("error")) {
                    answer = "API Error: " + resJson.getAsJsonObject("error").get("message").getAsString();
                }

                final String finalAnswer = answer;

                // Push the result back to the main thread to print in chat
                class_310.method_1551().execute(() -> {
                    if (class_310.method_1551().field_1724 != null) {
                        // Splits the answer into one chat message per non-blank line, each
                        // prefixed with [AI].
                        for (String line : finalAnswer.split("\n")) {
                            if (!line.trim().isEmpty()) {
                                // Bold is replaced before italic; in the other order, the
                                // single-asterisk pattern would match the empty text between the
                                // two asterisks of each "**".
                                String formatted = line.trim()
                                        // Convert **Bold** to Minecraft Bold format
                                        .replaceAll("\\*\\*(.*?)\\*\\*", "§l$1§r§b")
                                        // Convert *Italic* to Minecraft Italic format
                                        .replaceAll("\\*(.*?)\\*", "§o$1§r§b");
                                class_310.method_1551().field_1724.method_7353(class_2561.method_43470("§b[AI] §f" + formatted), false);
                            }
                        }
                    }
                });

            } catch (Exception e) {
                // Also goes through execute, so the failure message is posted on the same thread
                // as the replies.
                class_310.method_1551().execute(() -> {
                    if (class_310.method_1551().field_1724 != null) {
                        class_310.method_1551().field_1724.method_7353(class_2561.method_43470("§c[AI] Failed to fetch answer. Check your internet connection and API key."), false);
                    }
                });
            }
        }).start();
    }

    // --- HUD Tooltip AI Logic ---
    private void fetchAiMetadata(String targetId) {
        // Returns at once if a worker for targetId is already running; otherwise it marks the id
        // before starting one.
        if (currentlyFetching.contains(targetId)) return;
        currentlyFetching.add(targetId);

        new Thread(() -> {
            try {
                HttpClient client = HttpClient.newHttpClient();
                JsonObject root = new JsonObject();

                JsonObject sysInst = new JsonObject();
                JsonArray sysParts = new JsonArray();
                JsonObject sysPart = new JsonObject();
                sysPart.addProperty("text", "You are a strict Minecraft dictionary. Provide a 2-3 sentence factual description of the given ID. The first sentence must be a brief summary. Do not use conversational filler, greetings, or AI talk. Do not restate the ID. " + (CONFIG.useWebSearch ? "Always use Google Web Search to find specific details about modded items before answering." : ""));
                sysParts.add(sysPart);
                sysInst.add("parts", sysParts);
                root.add("systemInstruction", sysInst);

                JsonArray contents = new JsonArray();
                JsonObject content = new JsonObject();
                JsonArray parts = new JsonArray();
                JsonObject part = new JsonObject();
                part.addProperty("text", "Describe: " + targetId);
                parts.add(part);
                content.add("parts", parts);
                contents.add(content);
                root.add("contents", contents);

                if (CONFIG.useWebSearch) {
                    JsonArray tools = new JsonArray();
                    JsonObject tool = new JsonObject();
                    tool.add("googleSearch", new JsonObject());
                    tools.add(tool);
                    root.add("tools", tools);
                }

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(CONFIG.geminiApiUrl + "?key=" + CONFIG.geminiApiKey))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(root)))
                        .build();

                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                String resBody = response.body();

                JsonObject resJson = JsonParser.parseString(resBody).getAsJsonObject();
                String answer = "Could not fetch metadata.";

                if (resJson.has("candidates")) {
                    answer = resJson.getAsJsonArray("candidates").get(0).getAsJsonObject()
                            .getAsJsonObject("content").getAsJsonArray("parts").get(0).getAsJsonObject()
                            .get("text").getAsString();
                } else if (resJson.has("error")) {
                    answer = "API Error: " + resJson.getAsJsonObject("error").get("message").getAsString();
                }

                // Newlines become spaces, so the HUD's wrapping and first-sentence cut work on a
                // single paragraph.
                answer = answer.replace("\n", " ").trim();
                // Stored before finally removes the id from currentlyFetching, so the next frame
                // finds the cache entry instead of fetching again.
                aiCache.put(targetId, answer);

            } catch (Exception e) {
                // Failures are cached too, so the id is not requested again and the HUD shows this
                // text instead.
                aiCache.put(targetId, "Error loading metadata.");
            } finally {
                currentlyFetching.remove(targetId);
            }
        }).start();
    }

    // --- Config System ---
    public static ModConfig CONFIG = new ModConfig();
    /**
     * Set when the config file cannot be read or parsed; the HUD shows it in place of the
     * missing-key message, as CONFIG then keeps its defaults.
     */
    private static String configError = null;
    /**
     * Pretty printing affects the saved config file; request bodies are serialized with this same
     * instance.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Clears configError first, so a later successful load also removes an earlier message. An
     * existing file replaces CONFIG, and any field absent from the file keeps ModConfig's initial
     * value, because Gson builds the object through its no-argument constructor.
     */
    public static void loadConfig() {
        configError = null;
        try {
            File dir = new File(class_310.method_1551().field_1697, "config");
            dir.mkdirs();
            File file = new File(dir, "aitooltip_config.json");
            if (file.exists()) {
                try (FileReader reader = new FileReader(file)) {
                    ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
                    // Gson returns null for an empty file, and in that case the current CONFIG is
                    // kept.
                    if (loaded != null) CONFIG = loaded;
                }
            } else {
                // A missing file is created from the current defaults, so there is one to edit,
                // and the HUD shows the key message until it is edited.
                saveConfig();
            }
        } catch (Exception e) {
            // Only this path sets configError; CONFIG keeps whatever it held before the failure.
            configError = "Error: could not read config/aitooltip_config.json. " + e.getMessage();
        }
    }

    /**
     * Writes CONFIG to the same path loadConfig reads, creating the config directory if needed;
     * any exception is caught and not reported.
     */
    public static void saveConfig() {
        try {
            File dir = new File(class_310.method_1551().field_1697, "config");
            dir.mkdirs();
            File file = new File(dir, "aitooltip_config.json");
            try (FileWriter writer = new FileWriter(file)) {
                GSON.toJson(CONFIG, writer);
            }
        } catch (Exception e) {}
    }

    /**
     * Gson maps the JSON keys geminiApiKey, useWebSearch and geminiApiUrl onto these public fields
     * by name.
     */
    @Environment(EnvType.CLIENT)
    public static class ModConfig {
        public String geminiApiKey = "PUT_YOUR_GEMINI_KEY_HERE";
        /**
         * Controls both the googleSearch tool entry and the extra sentence in each system
         * instruction.
         */
        public boolean useWebSearch = true;
        /**
         * Endpoint of both requests; the key is added as "?key=".
         */
        public String geminiApiUrl = "https://generativelanguage.googleapis.com/v1beta/models/gemini-2.5-flash:generateContent";
    }
}
