// Stand-in for Minecraft's Item: an item made with its registry id.
package net.minecraft;

public class class_1792 {
    static final class_1792 AIR = new class_1792(class_2960.method_60654("minecraft:air"));
    final class_2960 id;

    class_1792(class_2960 id) {
        this.id = id;
    }
}
