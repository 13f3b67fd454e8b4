// Stand-in for Minecraft's KeyBinding: a GLFW key that counts its presses until they are consumed.
package net.minecraft;

public class class_304 {
    public final int glfwKey;
    private int timesPressed;

    public class_304(String translationKey, int glfwKey, class_11900 category) {
        // Translation key and category are ignored, unlike the game.
        this.glfwKey = glfwKey;
    }

    public void press() {
        timesPressed++;
    }

    // Consumes one press a call.
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public static final class class_11900 {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900();
        }
    }
}
