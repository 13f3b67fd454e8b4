/*
 * A single method that calls method_25303 on the given class_332 to draw the string "test" at
 * position 0, 0.
 */
package com.renlevia.aitooltip;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class TestDraw {
    public void test(class_332 guiGraphics) {
        guiGraphics.method_25303(class_310.method_1551().field_1772, "test", 0, 0, 0xFFFFAA00);
    }
}
