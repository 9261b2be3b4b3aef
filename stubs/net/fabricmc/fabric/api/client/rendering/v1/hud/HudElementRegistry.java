// Stand-in for Fabric API's HudElementRegistry (the host is not available here): the HUD's elements in
// drawing order, the game's own (drawn as nothing here) and the added ones.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /**
     * Only chat stands for the game's parts, so attaching before any other vanilla id throws here.
     */
    private static final List<Identifier> ORDER = new ArrayList<>(VanillaHudElements.ORDER);
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        add(ORDER.size(), id, element);
    }

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        int index = ORDER.indexOf(beforeThis);
        if (index < 0) {
            throw new IllegalArgumentException("No HUD element " + beforeThis);
        }
        add(index, id, element);
    }

    private static void add(int index, Identifier id, HudElement element) {
        if (ORDER.contains(id)) {
            throw new IllegalArgumentException("HUD element " + id + " is already registered");
        }
        ORDER.add(index, id);
        ELEMENTS.put(id, element);
    }

    /** All element ids in drawing order. */
    public static List<Identifier> order() {
        return List.copyOf(ORDER);
    }

    /** Draws each added element in order; the game's own draw nothing in the stand-in. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Identifier id : ORDER) {
            HudElement element = ELEMENTS.get(id);
            if (element != null) {
                element.extractRenderState(graphics, deltaTracker);
            }
        }
    }
}
