// Stand-in for Minecraft's MutableComponent (the host is not available here): only what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final List<Object> args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    /**
     * Holds the text, key and arguments directly, while the game's MutableComponent wraps a
     * ComponentContents and its constructor takes contents, siblings and style.
     */
    MutableComponent(String literal, String key, List<Object> args) {
        this.literal = literal;
        this.key = key;
        this.args = List.copyOf(args);
    }

    @Override
    public String literalText() {
        return literal;
    }

    @Override
    public String translationKey() {
        return key;
    }

    @Override
    public List<Object> args() {
        return args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.literal, literal) && Objects.equals(c.key, key)
                && c.args.equals(args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, args, style, siblings);
    }

    @Override
    public String toString() {
        return literal != null ? "literal{" + literal + "}" + siblings : "translation{" + key + ", " + args + "}" + siblings;
    }
}
