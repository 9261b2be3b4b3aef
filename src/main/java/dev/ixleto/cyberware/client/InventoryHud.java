package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.client.mixin.AbstractContainerScreenAccessor;
import dev.ixleto.cyberware.implant.PlayerImplants;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Backpack/Eddies readouts drawn over the inventory screen, in the screen's own coordinate space:
 * a tab above the panel's top-left with the backpack fill (used/total) beside it, and the Eddies
 * balance in the top-right corner of the window. All drawn in AFTER_EXTRACT.
 */
public final class InventoryHud {
    private static final int RED = 0xFFFF4D5E;
    private static final int YELLOW = 0xFFF5D03A;
    private static final int GRAY = 0xFF96A0AA;

    private InventoryHud() {}

    /**
     * The extract listener goes on each inventory screen's own event, so it never runs for other
     * screens.
     */
    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof InventoryScreen)) {
                return;
            }
            ScreenEvents.afterExtract(screen).register(InventoryHud::render);
        });
    }

    private static void render(Screen screen, GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            return;
        }
        Font font = mc.font;
        // The cast relies on the accessor mixin being applied to the container screen class that
        // InventoryScreen extends.
        AbstractContainerScreenAccessor panel = (AbstractContainerScreenAccessor) screen;
        int left = panel.cyberware$leftPos();
        int right = left + panel.cyberware$imageWidth();
        // The tab is 12 px tall, so starting 14 px up leaves it ending 2 px above the panel's top
        // edge.
        int y = panel.cyberware$topPos() - 14;

        // tab with a red hairline along the panel's top
        Component tab = Component.translatable("cyberware.inventory.tab");
        // Text width plus 12 leaves a 7 px left inset (2 px red edge plus padding) and 5 px on the
        // right.
        int tw = font.width(tab) + 12;
        g.fill(left, y, left + tw, y + 12, 0xEB3C0E16);
        // The hairline spans the whole panel width, not just the tab.
        g.fill(left, y + 11, right, y + 12, RED);
        g.fill(left, y, left + 2, y + 11, RED);
        g.text(font, tab, left + 7, y + 2, RED, false);

        // backpack fill, next to the tab
        int used = 0;
        // This counts occupied slots, not items, so a full stack of 64 counts as 1.
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (!stack.isEmpty()) {
                used++;
            }
        }
        Component bag = Component.translatable("cyberware.inventory.backpack",
                used, player.getInventory().getNonEquipmentItems().size());
        g.text(font, bag, left + tw + 6, y + 2, GRAY, false);

        // Eddies in the window's top-right corner
        String eddies = CyberwareCommands.formatEddies(PlayerImplants.eddies(player));
        // The readout is right-aligned against the window's scaled width with a 10 px margin,
        // independent of the panel.
        int ex = screen.width - font.width(eddies) - 10;
        int ey = 8;
        // The backdrop pads 4 px left and right and 3 px above; the bottom is 9 px of font height
        // plus 2.
        g.fill(ex - 4, ey - 3, ex + font.width(eddies) + 4, ey + 9 + 2, 0xC0061A20);
        g.fill(ex - 4, ey - 3, ex - 3, ey + 9 + 2, YELLOW);
        g.text(font, eddies, ex, ey, YELLOW, true);
    }
}
