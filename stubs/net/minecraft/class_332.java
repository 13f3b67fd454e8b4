// Stand-in for Minecraft's DrawContext: records each draw call as a line instead of rendering it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /**
     * One line a call, e.g. "fill 0 0 10 10 AA000000", "text 0 0 FFFFAA00 test" or
     * "item minecraft:stone 10 16".
     */
    public final List<String> calls = new ArrayList<>();

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        method_51433(textRenderer, text, x, y, color, true);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        calls.add(String.format("fill %d %d %d %d %08X", x1, y1, x2, y2, color));
    }

    public void method_51427(class_1799 stack, int x, int y) {
        calls.add(String.format("item %s %d %d", stack.item.id, x, y));
    }

    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        // Renderer and shadow flag are dropped, so shadowed and plain text record alike.
        calls.add(String.format("text %d %d %08X %s", x, y, color, text));
    }

    public void method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        method_51433(textRenderer, text.text, x, y, color, shadow);
    }
}
