// Stand-in for Minecraft's Window: a real GLFW window without a graphics context.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_1041 {
    private static final int WIDTH = 854;
    private static final int GUI_SCALE = 2;
    private final long handle;

    public class_1041() {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start; is a display set?");
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(WIDTH, 480, "Minecraft stand-in", 0, 0);
    }

    public long method_4490() {
        return handle;
    }

    public int method_4486() {
        // Always 427; the game's follows window size and GUI scale.
        return WIDTH / GUI_SCALE;
    }
}
