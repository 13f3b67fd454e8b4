// Stand-in for Minecraft's Block: a block made with its registry id.
package net.minecraft;

import java.util.Set;

public class class_2248 {
    /**
     * Blocks that have no item of their own.
     */
    private static final Set<String> WITHOUT_ITEM = Set.of("minecraft:air", "minecraft:cave_air", "minecraft:void_air", "minecraft:fire");
    final class_2960 id;

    public class_2248(class_2960 id) {
        this.id = id;
    }

    public class_1792 method_8389() {
        // Itemless blocks like minecraft:water still get an item here.
        return WITHOUT_ITEM.contains(id.toString()) ? class_1792.AIR : new class_1792(id);
    }
}
