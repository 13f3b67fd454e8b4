// Stand-in for Minecraft's ClientWorld: the block states the client knows, by position.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_638 {
    public final Map<class_2338, class_2680> blockStates = new HashMap<>();

    /**
     * Gives null for unknown positions here, unlike Minecraft, which gives air.
     */
    public class_2680 method_8320(class_2338 pos) {
        return blockStates.get(pos);
    }
}
