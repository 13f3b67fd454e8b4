// Stand-in for Minecraft's ClientPlayerEntity: prints the messages shown to the player.
package net.minecraft;

public class class_746 {
    /**
     * Prints to standard output here, unlike Minecraft, which shows overlay text above the hotbar.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "overlay: " : "chat: ") + message);
    }
}
