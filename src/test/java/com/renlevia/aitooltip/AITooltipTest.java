/*
 * Drives the mod end to end: start() redirects standard input and output, starts the local
 * GeminiApi server and then the GameClient loop on a daemon thread, and each test types command
 * lines and reads back printed lines. Typed lines go through a pipe to GameClient, which runs each
 * one on its main loop. Every printed line lands in the output queue, where await skips ahead to a
 * matching line and frame collects one frame's draw calls. All tests share one client, one queue
 * and the static AITooltip.CONFIG, so most of them first reset CONFIG through a fresh ModConfig or
 * useApi, and set the HUD with hud.
 */
package com.renlevia.aitooltip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.GameClient;
import host.GeminiApi;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Plays the mod as a player would: lines typed into the stand-in client, its printed output read
 * back. The client runs in target/run, and the API stand-in on a free port.
 */
class AITooltipTest {
    /**
     * Every printed line, shared by all tests; lines that await passes over are gone for good, so
     * a later wait never matches output that an earlier one skipped.
     */
    private static final BlockingQueue<String> output = new LinkedBlockingQueue<>();
    /**
     * The tests rely on nothing answering at this address, so the mod's request fails with a
     * connection error rather than an API error.
     */
    private static final String NO_SERVER_URL = "http://127.0.0.1:1/v1beta/models/gemini-2.5-flash:generateContent";
    private static PrintStream typed;
    private static String apiUrl;

    @BeforeAll
    static void start() throws Exception {
        // Removed before the client starts, so the mod finds no config and writes its defaults,
        // which firstStartWritesConfigAndLoadConfigReadsIt then reads.
        Files.deleteIfExists(Path.of("config/aitooltip_config.json"));
        PipedInputStream in = new PipedInputStream();
        // Autoflush makes each println reach the client's reader at once instead of waiting in a
        // buffer.
        typed = new PrintStream(new PipedOutputStream(in), true);
        System.setIn(in);
        // The stream encodes with ISO-8859-1, one byte per char, so casting each byte back
        // restores every character up to U+00FF, including the § of formatting codes; a line is
        // queued only once its newline arrives.
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                if (b == '\n') {
                    output.add(line.toString());
                    line.setLength(0);
                } else line.append((char) (b & 0xFF));
            }
        }, true, StandardCharsets.ISO_8859_1));

        GeminiApi.main(new String[] {"0", "test-key"});
        apiUrl = await("Gemini API stand-in on ").replaceAll(".* on ", "") + "gemini-2.5-flash:generateContent";
        // GameClient.main blocks in its loop until standard input ends, so it needs its own
        // thread; as a daemon it does not keep the JVM alive after the tests.
        Thread client = new Thread(() -> {
            try {
                GameClient.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        client.setDaemon(true);
        client.start();
        // Frame output can only appear once loadMods has run and the main loop takes commands, so
        // this waits for a ready client and clears the startup lines from the queue.
        frame();
    }

    @Test
    void testDrawDrawsTextAtOrigin() {
        class_332 drawContext = new class_332();
        new TestDraw().test(drawContext);
        // Exactly one call: text at 0,0 in FFFFAA00, the colour the HUD also uses for its title.
        assertEquals(List.of("text 0 0 FFFFAA00 test"), drawContext.calls);
    }

    @Test
    void firstStartWritesConfigAndLoadConfigReadsIt() throws Exception {
        Path file = Path.of("config/aitooltip_config.json");
        // This relies on start() having deleted the file, so what is on disk is the mod's
        // first-start default.
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("PUT_YOUR_GEMINI_KEY_HERE", written.get("geminiApiKey").getAsString());
        assertTrue(written.get("useWebSearch").getAsBoolean());

        // The file lacks useWebSearch, yet it stays true after loading, so missing keys keep their
        // defaults.
        Files.writeString(file, "{\"geminiApiKey\": \"my-key\"}");
        AITooltip.loadConfig();
        assertEquals("my-key", AITooltip.CONFIG.geminiApiKey);
        assertTrue(AITooltip.CONFIG.useWebSearch);

        AITooltip.ModConfig before = AITooltip.CONFIG;
        // An empty file must leave the current CONFIG object in place rather than replace it.
        Files.writeString(file, "");
        AITooltip.loadConfig();
        assertSame(before, AITooltip.CONFIG);
    }

    @Test
    void keyMTogglesHudOncePerPress() throws Exception {
        // A fresh config keeps the default key, so the HUD draws the error box and sends no
        // request.
        AITooltip.CONFIG = new AITooltip.ModConfig();
        hud(false);
        send("look block minecraft:dirt");
        send("key M");
        assertEquals("overlay: §eAI Tooltip: §aON", await("AI Tooltip"));

        // Two presses in one tick flip the HUD twice within that tick.
        class_310 client = class_310.method_1551();
        // Queued as one main-loop task, so both presses, the tick and the frame run back to back
        // with no loop tick between them; 6 calls is the full error box (two fills, icon, title,
        // two description lines), so after two flips the HUD is on again.
        client.execute(() -> {
            GameClient.command(client, "key M");
            GameClient.command(client, "key M");
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            GameClient.command(client, "frame");
        });
        assertEquals("frame: 6 calls", await("frame: "));
    }

    @Test
    void underscoreCommandsAreHandledAndNeverSent() throws Exception {
        // Each _tooltip flips the HUD and reports the new state as an overlay, so two in a row
        // must differ, and the HUD ends where it started.
        send("_tooltip");
        String first = await("AI Tooltip");
        send("_tooltip");
        String second = await("AI Tooltip");
        assertTrue(first.startsWith("overlay: "));
        assertNotEquals(first, second);

        send("_foo");
        assertEquals("chat: §cUnknown command. Try _tooltip or _ask <question>", await("chat: "));
        // An _ask without a question counts as unknown as well.
        send("_ask");
        assertEquals("chat: §cUnknown command. Try _tooltip or _ask <question>", await("chat: "));
        // A line without the underscore passes ALLOW_CHAT, and GameClient prints it as sent.
        send("hello");
        assertEquals("sent: hello", await("sent: "));
    }

    @Test
    void placeholderKeyDrawsErrorBoxWithoutRequest() throws Exception {
        AITooltip.CONFIG = new AITooltip.ModConfig();
        hud(true);
        // The 60-character cut drops only the final "n" of ".json"; the wrapped first line "Error:
        // API Key not configured in" is 32 characters, 192 pixels in the stub font.
        send("look block minecraft:stone");
        // The 61-character message is cut at 60 like any description, unless ALT is held.
        assertEquals(List.of(
                "fill 70 10 356 58 AA000000",
                "fill 68 12 358 56 AA000000",
                "item minecraft:stone 78 16",
                "text 98 20 FFFFAA00 minecraft:stone",
                "text 98 36 FFAAAAAA Error: API Key not configured in",
                "text 98 45 FFAAAAAA config/aitooltip_config.jso... [Hold ALT]"), frame());
    }

    @Test
    void entityIconNeedsSpawnEggAndNoTargetOrHudOffDrawsNothing() throws Exception {
        AITooltip.CONFIG = new AITooltip.ModConfig();
        hud(true);
        send("look entity minecraft:pig");
        // The pig gets its spawn egg as the icon at 78,16; the player has no egg in the stub, so
        // no item is drawn and the title moves from x 98 to 90.
        assertTrue(frame().contains("item minecraft:pig_spawn_egg 78 16"));
        send("look entity minecraft:player");
        List<String> calls = frame();
        assertTrue(calls.stream().noneMatch(call -> call.startsWith("item ")));
        assertTrue(calls.contains("text 90 20 FFFFAA00 minecraft:player"));

        // No target, or a target with the HUD off, must draw nothing at all.
        send("look nothing");
        assertEquals(List.of(), frame());
        send("look block minecraft:stone");
        hud(false);
        assertEquals(List.of(), frame());
    }

    @Test
    void askPrintsAnswerOrError() throws Exception {
        // GeminiApi echoes the question in bold, the first sentence of the mod's system
        // instruction in italics and whether the googleSearch tool was sent; each reply line
        // becomes its own chat line, ** turning into §l and * into §o, and the blank line gives
        // none.
        useApi("test-key", apiUrl, true);
        send("_ask how do I craft a torch?");
        assertEquals("chat: §7[AI] Thinking...", await("chat: "));
        assertEquals("chat: §b[AI] §f§lhow do I craft a torch?§r§b.", await("chat: "));
        assertEquals("chat: §b[AI] §f§oYou are a helpful Minecraft assistant.§r§b", await("chat: "));
        assertEquals("chat: §b[AI] §fWeb search: on.", await("chat: "));

        // Only the googleSearch tool differs, so only the last line changes; await("Web search")
        // skips the bold and italic lines.
        useApi("test-key", apiUrl, false);
        send("_ask what is a creeper");
        await("Thinking...");
        assertEquals("chat: §b[AI] §fWeb search: off.", await("Web search"));

        // GeminiApi rejects the key with status 400, and the mod relays the error's message.
        useApi("wrong-key", apiUrl, true);
        send("_ask hi");
        await("Thinking...");
        assertEquals("chat: §b[AI] §fAPI Error: API key not valid. Please pass a valid API key.", await("chat: "));

        // Nothing answers, so the mod reports a fetch failure instead of an API error.
        useApi("test-key", NO_SERVER_URL, true);
        send("_ask hi");
        await("Thinking...");
        assertEquals("chat: §c[AI] Failed to fetch answer. Check your internet connection and API key.", await("chat: "));
    }

    @Test
    void hudShowsLoadingThenCutDescription() throws Exception {
        useApi("test-key", apiUrl, true);
        hud(true);
        // The first frame after looking shows the loading text because the reply has not arrived
        // yet.
        send("look block minecraft:oak_log");
        assertTrue(description().startsWith("Loading Metadata "));
        assertEquals("**Describe: minecraft:oak_log**. [Hold ALT]", fetchedDescription());

        // "**Describe: " (12 characters) plus "modid:" (6) leaves 42 x's within the first 60; the
        // id is one word, which the stub font keeps whole on its line.
        String longId = "modid:" + "x".repeat(100);
        send("look block " + longId);
        assertEquals(("**Describe: " + longId).substring(0, 60) + "... [Hold ALT]", fetchedDescription());

        // A failed fetch is cached and not tried again once the server is back.
        useApi("test-key", NO_SERVER_URL, true);
        send("look block minecraft:gravel");
        assertEquals("Error loading metadata.", fetchedDescription());
        // Replacing CONFIG leaves the cached error in place, so that cache is not held in CONFIG.
        useApi("test-key", apiUrl, true);
        assertEquals("Error loading metadata.", description());
    }

    private static void send(String line) {
        typed.println(line);
    }

    /**
     * Takes lines in order, waiting up to 10 seconds for each, and drops every line before the
     * match; fail throws, and its generic return type only lets it stand where a value is
     * returned.
     */
    private static String await(String fragment) throws InterruptedException {
        for (String line; (line = output.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (line.contains(fragment)) return line;
        }
        return fail("no output line with: " + fragment);
    }

    // The calls that one frame recorded.
    private static List<String> frame() throws InterruptedException {
        send("frame");
        // The header reads "frame: N calls", so word 1 is N; the N lines after it are that frame's
        // calls, printed by the same main-loop task, and one not seen within 10 seconds is added
        // as null.
        int count = Integer.parseInt(await("frame: ").split(" ")[1]);
        List<String> calls = new ArrayList<>();
        for (int i = 0; i < count; i++) calls.add(output.poll(10, TimeUnit.SECONDS));
        return calls;
    }

    // The description lines of one frame, joined.
    private static String description() throws InterruptedException {
        List<String> lines = new ArrayList<>();
        for (String call : frame()) {
            // FFAAAAAA is the description colour in the expected draws, and 10 is the length of "
            // FFAAAAAA ", so the rest of the call is the text.
            if (call.contains(" FFAAAAAA ")) lines.add(call.substring(call.indexOf(" FFAAAAAA ") + 10));
        }
        // Joining with single spaces undoes the stub font's wrapping, which breaks only at spaces.
        return String.join(" ", lines);
    }

    private static String fetchedDescription() throws InterruptedException {
        // Up to 100 frames 100 ms apart, about 10 seconds, until the loading text is gone.
        for (int tries = 0; tries < 100; tries++) {
            String text = description();
            if (!text.startsWith("Loading Metadata")) return text;
            Thread.sleep(100);
        }
        return fail("description never loaded");
    }

    private static void hud(boolean on) throws InterruptedException {
        // A second flip is sent only when the first one missed the wanted state, so at most two
        // overlay lines are consumed.
        send("_tooltip");
        if (await("AI Tooltip").endsWith("ON") != on) {
            send("_tooltip");
            await("AI Tooltip");
        }
    }

    private static void useApi(String key, String url, boolean webSearch) {
        // A new ModConfig each time, so fields not set here return to their defaults; only memory
        // changes, and the config file stays as it is.
        AITooltip.CONFIG = new AITooltip.ModConfig();
        AITooltip.CONFIG.geminiApiKey = key;
        AITooltip.CONFIG.geminiApiUrl = url;
        AITooltip.CONFIG.useWebSearch = webSearch;
    }
}
