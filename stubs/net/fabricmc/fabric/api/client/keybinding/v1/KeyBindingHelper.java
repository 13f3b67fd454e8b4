// Stand-in for Fabric API's KeyBindingHelper: registers key bindings with the client.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    /**
     * Every registered binding; the host presses those bound to a typed key.
     */
    public static final List<class_304> BINDINGS = new CopyOnWriteArrayList<>();

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Repeats are kept here; Fabric API rejects them.
        BINDINGS.add(keyBinding);
        return keyBinding;
    }
}
