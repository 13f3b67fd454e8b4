// Stand-in for Minecraft's ItemStack: a stack of one item, empty when the item is air.
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1792.AIR);
    final class_1792 item;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public boolean method_7960() {
        return item == class_1792.AIR;
    }
}
