// Stand-in for the game's start and Fabric Loader: loads the client entrypoints and runs the main loop on typed commands.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFW;

public class GameClient {
    private static final class_2338 LOOKED_AT = new class_2338(0, 64, 0);

    public static void main(String[] args) throws Exception {
        class_310 client = new class_310(new File("."));
        client.field_1724 = new class_746();
        client.field_1687 = new class_638();
        loadMods();

        // Standard input is read off the main thread; each line becomes a task of the main loop,
        // and its end stops the client.
        AtomicBoolean running = new AtomicBoolean(true);
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String typed = line;
                    client.execute(() -> command(client, typed));
                }
            } catch (Exception e) {}
            client.execute(() -> running.set(false));
        });
        input.setDaemon(true);
        input.start();

        long window = client.method_22683().method_4490();
        while (running.get() && !GLFW.glfwWindowShouldClose(window)) {
            client.runTasks();
            GLFW.glfwPollEvents();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            Thread.sleep(50);
        }
        GLFW.glfwTerminate();
    }

    // Reads fabric.mod.json and starts each client entrypoint, as Fabric Loader does.
    static void loadMods() throws Exception {
        try (Reader reader = new InputStreamReader(GameClient.class.getResourceAsStream("/fabric.mod.json"))) {
            // Only client entrypoints given as plain strings are run; Fabric Loader also runs main
            // entrypoints first and accepts entries written as objects with a value and an
            // adapter.
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ClientModInitializer mod = (ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
                mod.onInitializeClient();
            }
        }
    }

    /**
     * One typed line: "key M", "look block <id>", "look entity <id>", "look nothing", "frame", or
     * else a chat message. Runs on the main thread.
     */
    public static void command(class_310 client, String line) {
        String[] words = line.trim().split(" ");
        if (words.length == 2 && words[0].equals("key")) {
            try {
                int key = GLFW.class.getField("GLFW_KEY_" + words[1].toUpperCase()).getInt(null);
                for (class_304 binding : KeyBindingHelper.BINDINGS) {
                    if (binding.glfwKey == key) binding.press();
                }
            } catch (ReflectiveOperationException e) {
                System.out.println("No such key: " + words[1]);
            }
        } else if (words.length == 3 && words[0].equals("look") && words[1].equals("block")) {
            client.field_1687.blockStates.put(LOOKED_AT, new class_2680(new class_2248(class_2960.method_60654(words[2]))));
            client.field_1765 = new class_3965(LOOKED_AT);
        } else if (words.length == 3 && words[0].equals("look") && words[1].equals("entity")) {
            client.field_1765 = new class_3966(new class_1297(new class_1299(class_2960.method_60654(words[2]))));
        } else if (line.trim().equals("look nothing")) {
            client.field_1765 = new class_239(class_239.class_240.field_1333);
        } else if (line.trim().equals("frame")) {
            class_332 drawContext = new class_332();
            // The HUD callback runs only when "frame" is typed, with an empty tick counter; the
            // game runs it on every rendered frame.
            HudRenderCallback.EVENT.invoker().onHudRender(drawContext, new class_9779() {});
            System.out.println("frame: " + drawContext.calls.size() + " calls");
            drawContext.calls.forEach(System.out::println);
        } else if (ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(line)) {
            System.out.println("sent: " + line);
        }
    }
}
