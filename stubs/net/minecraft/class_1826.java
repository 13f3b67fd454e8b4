// Stand-in for Minecraft's SpawnEggItem: the egg of an entity type, where one exists.
package net.minecraft;

import java.util.Set;

public class class_1826 extends class_1792 {
    /**
     * Entity types that no spawn egg makes.
     */
    private static final Set<String> WITHOUT_EGG = Set.of("minecraft:player", "minecraft:item", "minecraft:arrow", "minecraft:experience_orb", "minecraft:lightning_bolt");

    private class_1826(class_2960 id) {
        super(id);
    }

    // The egg's id is the type's with "_spawn_egg" added, e.g. minecraft:pig_spawn_egg.
    public static class_1826 method_8019(class_1299 type) {
        // Other types all get eggs here, even minecraft:illusioner, which lacks one.
        if (WITHOUT_EGG.contains(type.id.toString())) return null;
        return new class_1826(class_2960.method_60654(type.id + "_spawn_egg"));
    }
}
