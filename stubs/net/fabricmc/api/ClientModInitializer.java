// Stand-in for Fabric Loader's ClientModInitializer: the interface that a client entrypoint implements.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
