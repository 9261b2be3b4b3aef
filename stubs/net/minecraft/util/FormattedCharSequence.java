// Stand-in for Minecraft's FormattedCharSequence (the host is not available here): one line of text as Font splits it.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
