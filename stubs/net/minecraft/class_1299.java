// Stand-in for Minecraft's EntityType: an entity type made with its registry id.
package net.minecraft;

public class class_1299 {
    final class_2960 id;

    public class_1299(class_2960 id) {
        this.id = id;
    }
}
