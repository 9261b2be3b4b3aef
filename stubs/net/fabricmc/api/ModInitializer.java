// Stand-in for Fabric Loader's ModInitializer (the host is not available here): only what the mod calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
