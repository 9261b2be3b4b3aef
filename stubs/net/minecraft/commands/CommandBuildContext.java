// Stand-in for Minecraft's CommandBuildContext (the host is not available here): handed to the command
// registration callback; the mod reads nothing from it.
package net.minecraft.commands;

public final class CommandBuildContext {
}
