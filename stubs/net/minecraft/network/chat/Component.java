// Stand-in for Minecraft's Component (the host is not available here): only what the mod calls.
package net.minecraft.network.chat;

import java.util.List;

/**
 * A chat text: literal or translatable (key and arguments), a style and appended siblings.
 * No language files are loaded, so a translatable text reads as its key, as in the game
 * when a key has no translation.
 */
public interface Component {

    /** The literal text, or null for a translatable one. */
    String literalText();

    /** The translation key, or null for a literal one. */
    String translationKey();

    List<Object> args();

    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text (without siblings). */
    default String ownString() {
        return literalText() != null ? literalText() : translationKey();
    }

    default String getString() {
        StringBuilder sb = new StringBuilder(ownString());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent c = new MutableComponent(literalText(), translationKey(), args());
        c.setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s.copy());
        return c;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, List.of());
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, List.of());
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, List.of(args));
    }

    static MutableComponent empty() {
        return literal("");
    }
}
