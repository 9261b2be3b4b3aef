// Stand-in for Minecraft's ARGB (the host is not available here): only what the mod calls.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int alpha(int color) {
        return color >>> 24;
    }

    public static int red(int color) {
        return color >> 16 & 0xFF;
    }

    public static int green(int color) {
        return color >> 8 & 0xFF;
    }

    public static int blue(int color) {
        return color & 0xFF;
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    /** The colour's RGB with the given alpha. */
    public static int color(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
    }

    /** White with the given opacity (0..1). */
    public static int white(float alpha) {
        return color(Math.round(Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F), 0xFFFFFF);
    }

    /** Blends from a to b by t, channel by channel in linear light (sRGB decoded, blended, encoded). */
    public static int srgbLerp(float t, int a, int b) {
        return color(Math.round(Mth.lerp(t, alpha(a), alpha(b))),
                srgbChannel(t, red(a), red(b)), srgbChannel(t, green(a), green(b)), srgbChannel(t, blue(a), blue(b)));
    }

    private static int srgbChannel(float t, int a, int b) {
        double linear = Mth.lerp(t, toLinear(a), toLinear(b));
        double encoded = linear <= 0.0031308 ? linear * 12.92 : 1.055 * Math.pow(linear, 1.0 / 2.4) - 0.055;
        return (int) Math.round(Mth.clamp(encoded, 0.0, 1.0) * 255.0);
    }

    private static double toLinear(int channel) {
        double c = channel / 255.0;
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
