// Stand-in for Minecraft's TextRenderer: a fixed-width font that measures and word-wraps text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    private static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    public int method_1727(String text) {
        // § codes count here; the game gives them no width.
        return text.length() * CHAR_WIDTH;
    }

    public int method_30880(class_5481 text) {
        return method_1727(text.text);
    }

    // Breaks between words; a word wider than the width alone stays on its own line.
    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        String line = "";
        for (String word : text.string.split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            // The game splits an overlong word instead.
            if (!line.isEmpty() && method_1727(joined) > width) {
                lines.add(new class_5481(line));
                joined = word;
            }
            line = joined;
        }
        lines.add(new class_5481(line));
        return lines;
    }
}
