// Stand-in for Minecraft's Identifier: a namespaced id such as minecraft:stone.
package net.minecraft;

public class class_2960 {
    private final String id;

    private class_2960(String id) {
        this.id = id;
    }

    // An id without a namespace gets "minecraft:", as in the game.
    public static class_2960 method_60654(String id) {
        // Unchecked; the game throws on invalid characters.
        return new class_2960(id.contains(":") ? id : "minecraft:" + id);
    }

    @Override
    public String toString() {
        return id;
    }
}
