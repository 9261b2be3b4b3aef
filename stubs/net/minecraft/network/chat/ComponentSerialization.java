// Stand-in for Minecraft's ComponentSerialization (the host is not available here): only what the mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import java.util.ArrayList;
import java.util.List;

/** Components as JSON ({"text"} or {"translate","with"}, style, "extra"); on the wire as that JSON text. */
public final class ComponentSerialization {
    private ComponentSerialization() {
    }

    public static final Codec<Component> CODEC = Codec.of(ComponentSerialization::toJson, ComponentSerialization::fromJson);

    /**
     * Here a component goes on the wire as its JSON text behind a var-int length, while the game
     * sends components as NBT.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.<Component>map(s -> fromJson(JsonParser.parseString(s)), c -> toJson(c).toString()).cast();

    static JsonElement toJson(Component c) {
        JsonObject o = new JsonObject();
        if (c.literalText() != null) {
            o.addProperty("text", c.literalText());
        } else {
            o.addProperty("translate", c.translationKey());
            if (!c.args().isEmpty()) {
                JsonArray with = new JsonArray();
                for (Object a : c.args()) {
                    if (a instanceof Component ac) with.add(toJson(ac));
                    else if (a instanceof Number n) with.add(new JsonPrimitive(n));
                    else if (a instanceof Boolean b) with.add(new JsonPrimitive(b));
                    else with.add(new JsonPrimitive(String.valueOf(a)));
                }
                o.add("with", with);
            }
        }
        Style s = c.getStyle();
        // The colour is written as a bare integer, while the game's JSON uses a "#RRGGBB" string
        // or a colour name.
        if (s.getColor() != null) o.addProperty("color", s.getColor().value());
        if (s.bold()) o.addProperty("bold", true);
        if (s.italic()) o.addProperty("italic", true);
        if (s.underlined()) o.addProperty("underlined", true);
        if (s.strikethrough()) o.addProperty("strikethrough", true);
        if (s.obfuscated()) o.addProperty("obfuscated", true);
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sib : c.getSiblings()) extra.add(toJson(sib));
            o.add("extra", extra);
        }
        return o;
    }

    static Component fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject o = json.getAsJsonObject();
        MutableComponent c;
        if (o.has("text")) {
            c = Component.literal(o.get("text").getAsString());
        } else {
            List<Object> args = new ArrayList<>();
            if (o.has("with")) {
                for (JsonElement a : o.getAsJsonArray("with")) {
                    if (a.isJsonObject()) args.add(fromJson(a));
                    else if (a.getAsJsonPrimitive().isNumber()) args.add(a.getAsNumber().intValue() == a.getAsDouble()
                            ? (Object) a.getAsInt() : (Object) a.getAsDouble());
                    else if (a.getAsJsonPrimitive().isBoolean()) args.add(a.getAsBoolean());
                    else args.add(a.getAsString());
                }
            }
            c = Component.translatable(o.get("translate").getAsString(), args.toArray());
        }
        // A format flag counts as set whenever its key is present, so "bold": false reads as bold
        // here; the game reads the boolean value.
        Style s = new Style(o.has("color") ? TextColor.fromRgb(o.get("color").getAsInt()) : null,
                o.has("bold"), o.has("italic"), o.has("underlined"), o.has("strikethrough"), o.has("obfuscated"));
        c.setStyle(s);
        if (o.has("extra")) {
            for (JsonElement e : o.getAsJsonArray("extra")) c.append(fromJson(e));
        }
        return c;
    }
}
