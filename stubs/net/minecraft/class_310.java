// Stand-in for Minecraft's MinecraftClient: the client with its window, player, world and task queue.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    /**
     * Run directory; the mod keeps its config under it.
     */
    public final File field_1697;
    public final class_327 field_1772 = new class_327();
    public class_746 field_1724;
    public class_239 field_1765;
    public class_638 field_1687;
    private final class_1041 window = new class_1041();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(File runDirectory) {
        field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    // Queues the task for the main thread, which runs it in runTasks.
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
