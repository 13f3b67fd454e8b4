// Stand-in for Minecraft's RenderTickCounter: handed to the HUD callback each frame.
package net.minecraft;

/**
 * Empty here, unlike Minecraft's, which reports frame tick timing.
 */
public interface class_9779 {
}
