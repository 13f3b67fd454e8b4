// Stand-in for Minecraft's Text: a literal string, formatting codes kept.
package net.minecraft;

public class class_2561 {
    final String string;

    private class_2561(String string) {
        this.string = string;
    }

    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    @Override
    public String toString() {
        return string;
    }
}
