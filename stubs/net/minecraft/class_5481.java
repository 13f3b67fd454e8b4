// Stand-in for Minecraft's OrderedText: one wrapped line of text.
package net.minecraft;

/**
 * A plain string holder in this stub, unlike Minecraft's OrderedText, which is an interface.
 */
public class class_5481 {
    final String text;

    class_5481(String text) {
        this.text = text;
    }
}
