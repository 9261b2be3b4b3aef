// Stand-in for Fabric Loader's ClientModInitializer (the host is not available here): only what the mod calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
