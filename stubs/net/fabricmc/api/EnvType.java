// Stand-in for Fabric Loader's EnvType (the host is not available here): only what the mod calls.
package net.fabricmc.api;

public enum EnvType {
    CLIENT, SERVER
}
