// Stand-in for Fabric Loader's Version (the host is not available here): only what the mod calls.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
