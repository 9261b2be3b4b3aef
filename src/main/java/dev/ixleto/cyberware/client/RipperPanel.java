package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.CyberwareConfig;
import dev.ixleto.cyberware.implant.ImplantSlot;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.implant.Ripperdoc;
import dev.ixleto.cyberware.item.ImplantItem;
import dev.ixleto.cyberware.item.ImplantTier;
import dev.ixleto.cyberware.item.ModItems;
import dev.ixleto.cyberware.network.RipperInstallPayload;
import dev.ixleto.cyberware.network.RipperSellPayload;
import dev.ixleto.cyberware.network.RipperUpgradePayload;
import dev.ixleto.cyberware.network.UninstallImplantPayload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Side panel of the ripperdoc screen for one body slot: the installed implant,
 * implants of the slot's zone from the inventory and the catalogue of
 * purchasable ones, each at a chosen tier. This class is pure view +
 * hit-testing; actions are sent to the server as payloads.
 */
final class RipperPanel {

	private static final int COL_BG = 0xF00A0D12;
	private static final int COL_FRAME = 0xFF1E6F7A;
	private static final int COL_TITLE = 0xFFFF4D5E;
	private static final int COL_CYAN = 0xFF2FE6F5;
	private static final int COL_YELLOW = 0xFFF5D03A;
	private static final int COL_RED = 0xFFFF3B3B;
	private static final int COL_GREEN = 0xFF5CFF8A;
	private static final int COL_GREY = 0xFF7A8A94;
	private static final int COL_TEXT = 0xFFB8C4CC;

	/** Row height in the catalogue list. */
	private static final int ROW_H = 22;
	private static final int BUTTON_H = 16;
	/** Height of a tier pill. */
	private static final int PILL_H = 14;
	/** A list row: the implant, whether it comes from the inventory, and its tier. */
	private record Entry(ImplantItem item, boolean fromInventory, int tier) {}

	private final Font font;

	/**
	 * -1 means the panel is closed.
	 */
	private int slotIndex = -1;
	private ImplantSlot zone;
	private int x, y, w, h;

	private final List<Entry> entries = new ArrayList<>();
	private int selected = -1;
	private int scroll;
	/** Tier selected for purchase (buyability is still checked separately). */
	private int buyTier = ImplantTier.MAX;
	private int listTop;
	private int listBottom;
	private int actionX, actionY, actionW;
	private boolean actionEnabled;
	private int removeX, removeY, removeW;
	/** "Sell" buttons of the installed slot and the selected inventory entry;
	 * a sale needs two clicks. */
	private int sellSlotX, sellSlotW;
	private int sellInvY;
	private boolean sellInvShown;
	private String sellArmed;
	private long sellArmedAt;
	private static final long SELL_CONFIRM_MS = 3_000;
	/** Upgrade button of the installed implant (y of the row in `render`). */
	private int upgradeY;
	private int upgradeW;
	private boolean upgradeEnabled;
	/** Pills 1..5 of the detail panel (only for catalogue purchase). */
	private int pillsX, pillsY, pillsW;

	/** Result of the last transaction - coloured by status and aged out. */
	private Component result;
	private boolean resultOk;
	private long resultAt;

	RipperPanel(Font font) {
		this.font = font;
	}

	boolean isOpen() {
		return slotIndex >= 0;
	}

	int slotIndex() {
		return slotIndex;
	}

	/** Opens the panel for a slot on the body. The panel box sits on the side
	 * opposite to the slot's column and is stretched over the whole region
	 * `top..bottom`. */
	void open(int slotIndex, ImplantSlot zone, int screenW, int screenH, int top, int bottom) {
		// Selection and scroll are reset only when a different slot is opened; reopening the same
		// slot keeps them.
		if (this.slotIndex != slotIndex) {
			this.selected = -1;
			this.scroll = 0;
		}
		this.slotIndex = slotIndex;
		this.zone = zone;
		// Width is a third of the screen, kept within 170..250. A 900 px screen gives 250, a 420
		// px screen gives 170.
		this.w = Mth.clamp(screenW / 3, 170, 250);
		// For a slot on the left side the box goes to the right edge, and otherwise to the left
		// edge, each with an 8 px margin.
		this.x = zone.leftSide ? screenW - w - 8 : 8;
		this.y = top;
		this.h = bottom - top;
	}

	void close() {
		this.slotIndex = -1;
		this.selected = -1;
	}

	boolean contains(double mx, double my) {
		return isOpen() && mx >= x && mx < x + w && my >= y && my < y + h;
	}

	void showResult(Component message, boolean ok) {
		this.result = message;
		this.resultOk = ok;
		this.resultAt = Util.getMillis();
	}

	/** Rebuilds the list from the inventory and the catalogue; the selected
	 * entry stays selected if it is still present. */
	private void rebuild(Player player, List<String> installed) {
		// The selected entry is captured before the list is cleared. `Entry` is a record, so
		// `indexOf` finds an equal entry in the rebuilt list, and a vanished one gives -1, which
		// deselects.
		Entry keep = selected >= 0 && selected < entries.size() ? entries.get(selected) : null;
		entries.clear();
		// Implants of this zone from the inventory, identical ones merged.
		Set<Entry> owned = new LinkedHashSet<>();
		Inventory inventory = player.getInventory();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.getItem() instanceof ImplantItem item && item.slot() == zone) {
				owned.add(new Entry(item, true, item.clampTier(ImplantTier.of(stack))));
			}
		}
		entries.addAll(owned);
		for (ImplantItem item : ModItems.all()) {
			if (item.slot() == zone) {
				entries.add(new Entry(item, false, item.minTier()));
			}
		}
		selected = keep == null ? -1 : entries.indexOf(keep);
	}

	/** Why the entry may not be installed right now (`null` - everything is fine).
	 * It is calculated locally, so the button greys out without asking the
	 * server. For a catalogue entry the lock and price of the chosen tier are
	 * checked too; for an inventory one the price is not relevant. */
	private Component reason(Player player, List<String> installed, Entry entry) {
		// A busy slot is checked first, so it wins over every other reason.
		if (!installed.get(slotIndex).isEmpty()) {
			return Component.translatable("cyberware.ripper.result.slot_busy");
		}
		// The same implant may not be installed twice, in any slot.
		if (installed.contains(entry.item.implantName())) {
			return Component.translatable("cyberware.ripper.result.already", entry.item.displayName());
		}
		int limit = player.getAttachedOrElse(PlayerImplants.LIMIT, CyberwareConfig.DEFAULT_MAX_CAPACITY);
		// `free` can be negative when the limit is below what is already used; the message then
		// shows 0.
		int free = limit - Implants.usedCapacity(installed);
		if (entry.item.capacity() > free) {
			return Component.translatable("cyberware.ripper.result.over_limit",
					entry.item.capacity(), Math.max(0, free));
		}
		int eddies = PlayerImplants.eddies(player);
		int tier = tierOf(entry);
		// Tier-lock is only relevant where you pay - your own implant does not
		// depend on the current ripperdoc level.
		if (!entry.fromInventory && tier > Ripperdoc.maxTier(player)) {
			return Component.translatable("cyberware.ripper.result.tier_locked");
		}
		if (!entry.fromInventory && eddies < entry.item.price(tier)) {
			return Component.translatable("cyberware.ripper.result.no_money",
					CyberwareCommands.formatEddies(entry.item.price(tier)),
					CyberwareCommands.formatEddies(eddies));
		}
		return null;
	}

	/** Tier the install/buy action uses: an inventory entry's own tier, or the
	 * chosen `buyTier` clamped to the implant's range. */
	private int tierOf(Entry entry) {
		return entry.fromInventory ? entry.tier : entry.item.clampTier(buyTier);
	}

	void render(GuiGraphicsExtractor g, Player player, List<String> installed, int mouseX, int mouseY) {
		if (!isOpen()) {
			return;
		}
		// The list is rebuilt on every frame, so inventory changes show up immediately.
		rebuild(player, installed);

		g.nextStratum();
		g.fill(x, y, x + w, y + h, COL_BG);
		g.outline(x, y, w, h, COL_FRAME);
		g.fill(x, y, x + 2, y + h, COL_TITLE);

		int left = x + 8;
		int right = x + w - 6;
		int cy = y + 6;

		String title = Component.translatable(zone.translationKey()).getString().toUpperCase(Locale.ROOT);
		g.text(font, title, left, cy, COL_TITLE, true);
		cy += font.lineHeight + 1;
		g.text(font, Component.translatable("cyberware.ripper.gui.slot", slotIndex - zone.offset() + 1, zone.count),
				left, cy, COL_GREY, false);
		cy += font.lineHeight + 4;

		// Installed implant
		String current = installed.get(slotIndex);
		ImplantItem currentItem = current.isEmpty() ? null : ModItems.byName(current);
		// These widths are zeroed on every frame so that `mouseClicked` ignores buttons that were
		// not drawn in the last frame.
		removeW = 0;
		sellSlotW = 0;
		upgradeW = 0;
		if (currentItem != null) {
			int curTier = currentItem.clampTier(PlayerImplants.tierAt(player, slotIndex));
			drawIcon(g, currentItem, curTier, left, cy + 2);
			g.text(font, fit(currentItem.displayName(curTier).getString(), right - left - 22),
					left + 20, cy + 1, ImplantTier.color(curTier), true);
			String inst = Component.translatable("cyberware.ripper.gui.installed").getString() + " · ";
			g.text(font, inst, left + 20, cy + 11, COL_GREY, false);
			g.text(font, ImplantTier.roman(curTier) + " " + ImplantTier.name(curTier).getString(),
					left + 20 + font.width(inst), cy + 11, ImplantTier.color(curTier), false);
			cy += 22;
			// The remove and sell buttons split the width with a 4 px gap; a width of 200 gives
			// two 98 px buttons.
			int half = (right - left - 4) / 2;
			removeX = left;
			removeY = cy;
			removeW = half;
			drawButton(g, removeX, removeY, half, BUTTON_H,
					Component.translatable("cyberware.ripper.gui.remove"), true,
					over(mouseX, mouseY, removeX, removeY, half, BUTTON_H), COL_TITLE);
			// "Sell" button next to "Remove", confirmed by a second click.
			sellSlotX = left + half + 4;
			sellSlotW = right - sellSlotX;
			// The installed slot uses its own key, so arming it never confirms an inventory sale,
			// and the reverse is also true.
			drawSellButton(g, sellSlotX, cy, sellSlotW, currentItem, curTier, "slot", mouseX, mouseY);
			cy += 20;
			// At the top tier no upgrade button exists, and `upgradeW` stays 0.
			if (curTier < ImplantTier.MAX) {
				int next = curTier + 1;
				int cost = currentItem.upgradeCost(curTier);
				upgradeY = cy;
				upgradeW = right - left;
				// Same local tier lock and price check as `reason`, so the button greys out
				// without asking the server.
				upgradeEnabled = next <= Ripperdoc.maxTier(player)
						&& PlayerImplants.eddies(player) >= cost;
				drawButton(g, left, cy, upgradeW, BUTTON_H,
						Component.translatable("cyberware.ripper.gui.upgrade", ImplantTier.roman(next),
								CyberwareCommands.formatEddies(cost)), upgradeEnabled,
						over(mouseX, mouseY, left, cy, upgradeW, BUTTON_H),
						ImplantTier.color(next));
				cy += 18;
				List<Component> nextDesc = currentItem.descriptionLines(next);
				if (!nextDesc.isEmpty()) {
					g.text(font, fit(ImplantTier.roman(next) + ": " + nextDesc.getFirst().getString(), right - left),
							left, cy, COL_GREY, false);
					cy += font.lineHeight + 2;
				}
			}
		} else {
			g.text(font, Component.translatable("cyberware.ripper.gui.empty"), left, cy + 4, COL_GREY, false);
			cy += 16;
		}

		// Separator + catalogue list
		g.fill(left, cy, right, cy + 1, 0x60FFFFFF);
		cy += 4;
		g.text(font, Component.translatable("cyberware.ripper.gui.catalog"), left, cy, COL_CYAN, true);
		cy += font.lineHeight + 3;

		// Details depend on the selected entry, and the height of the list is
		// everything that is left between the header and the detail panel.
		Entry chosen = selected >= 0 ? entries.get(selected) : null;
		List<FormattedCharSequence> desc = new ArrayList<>();
		if (chosen != null) {
			for (Component line : chosen.item.descriptionLines(tierOf(chosen))) {
				desc.addAll(font.split(line, right - left));
			}
			// Description is cut to 6 wrapped lines so the details height stays bounded.
			while (desc.size() > 6) {
				desc.remove(desc.size() - 1);
			}
		}
		Component why = chosen == null ? null : reason(player, installed, chosen);
		// A result message stays visible for 5 seconds.
		boolean showResult = result != null && Util.getMillis() - resultAt < 5_000;
		int lineH = font.lineHeight + 1;
		// This sum has to follow the drawing order of the details panel below: separator, name and
		// tier lines, description, reason line, action button, then either the inventory sell
		// button or the 18 px pill row. Changing a row there without changing it here lets the
		// details overlap the list.
		int detailsH = chosen == null ? 0
				: 4 + lineH * 2 + desc.size() * lineH + (why != null ? lineH : 0)
						+ BUTTON_H + 4 + (chosen.fromInventory ? BUTTON_H + 2 : 18);
		int resultH = showResult ? lineH + 2 : 0;
		int bottom = y + h - 6;
		listTop = cy;
		// The 2 px gap pairs with `dy = listBottom + 2` in the details panel.
		listBottom = bottom - detailsH - resultH - 2;

		// At least one row counts as visible, so the scroll clamp and the thumb division stay
		// defined when the details leave almost no room. A 100 px list gives 4 rows.
		int visible = Math.max(1, (listBottom - listTop) / ROW_H);
		// `mouseScrolled` changes `scroll` without bounds, so it is clamped here on every frame.
		// With 10 entries and 4 visible rows it stays in 0..6.
		scroll = Mth.clamp(scroll, 0, Math.max(0, entries.size() - visible));
		g.enableScissor(x, listTop, x + w, listBottom);
		for (int i = 0; i < entries.size(); i++) {
			int ry = listTop + (i - scroll) * ROW_H;
			// Only rows entirely outside the list are skipped; partly visible ones are drawn and
			// cut by the scissor.
			if (ry + ROW_H <= listTop || ry >= listBottom) {
				continue;
			}
			// Hover also requires the mouse above `listBottom`, so a row clipped under the details
			// panel is not highlighted.
			drawRow(g, player, installed, entries.get(i), i == selected, over(mouseX, mouseY, x + 3, ry, w - 6, ROW_H)
					&& mouseY < listBottom, left, right, ry);
		}
		g.disableScissor();
		if (entries.size() > visible) {
			int trackH = listBottom - listTop;
			// The thumb height is the visible share of the track, at least 8 px. For an 88 px
			// track, 4 visible rows and 10 entries it is 35 px.
			int thumbH = Math.max(8, trackH * visible / entries.size());
			// The thumb moves in proportion to the scroll; with scroll 6 of a maximum 6 it touches
			// the bottom of the track.
			int thumbY = listTop + (trackH - thumbH) * scroll / Math.max(1, entries.size() - visible);
			g.fill(x + w - 3, thumbY, x + w - 1, thumbY + thumbH, COL_FRAME);
		}

		// Details panel
		int dy = listBottom + 2;
		actionW = 0;
		if (chosen != null) {
			g.fill(left, dy, right, dy + 1, 0x60FFFFFF);
			dy += 4;
			int tier = tierOf(chosen);
			g.text(font, fit(chosen.item.displayName(tier).getString(), right - left), left, dy,
					ImplantTier.color(tier), true);
			dy += lineH;
			g.text(font, chosen.item.tier(tier), left, dy, ImplantTier.color(tier), true);
			dy += lineH;
			// Reset so pill clicks are ignored for inventory entries.
			pillsW = 0;
			if (!chosen.fromInventory) {
				// Tier picker 1..5: tiers below the implant's minimum or above
				// the ripperdoc's maximum are locked.
				pillsX = left;
				pillsY = dy;
				pillsW = right - left;
				drawPills(g, player, chosen.item, tier, mouseX, mouseY);
				dy += BUTTON_H + 2;
			}
			for (FormattedCharSequence line : desc) {
				g.text(font, line, left, dy, COL_TEXT, false);
				dy += lineH;
			}
			if (why != null) {
				g.text(font, fit(why.getString(), right - left), left, dy, COL_RED, false);
				dy += lineH;
			}
			actionX = left;
			actionY = dy;
			actionW = right - left;
			actionEnabled = why == null;
			Component label = chosen.fromInventory
					? Component.translatable("cyberware.ripper.gui.install")
					: Component.translatable("cyberware.ripper.gui.buy",
							CyberwareCommands.formatEddies(chosen.item.price(tier)));
			drawButton(g, actionX, actionY, actionW, BUTTON_H, label, actionEnabled,
					over(mouseX, mouseY, actionX, actionY, actionW, BUTTON_H), COL_CYAN);
			// Sell button of the inventory implant, right under the install button.
			sellInvShown = chosen.fromInventory;
			if (chosen.fromInventory) {
				sellInvY = actionY + BUTTON_H + 2;
				drawSellButton(g, left, sellInvY, right - left, chosen.item, tier,
						"inv:" + chosen.item.implantName() + ":" + tier, mouseX, mouseY);
			}
		} else {
			sellInvShown = false;
		}

		if (showResult) {
			g.text(font, fit(result.getString(), right - left), left, bottom - lineH + 1,
					resultOk ? COL_GREEN : COL_RED, true);
		}
	}

	private void drawRow(GuiGraphicsExtractor g, Player player, List<String> installed,
			Entry entry, boolean selected, boolean hover, int left, int right, int ry) {
		if (selected) {
			g.fill(x + 3, ry, x + w - 4, ry + ROW_H - 1, 0x402FE6F5);
			g.fill(x + 3, ry, x + 5, ry + ROW_H - 1, COL_CYAN);
		} else if (hover) {
			g.fill(x + 3, ry, x + w - 4, ry + ROW_H - 1, 0x1A9FF6FF);
		}
		drawIcon(g, entry.item, entry.tier, left, ry + 3);
		// A catalogue row shows the price of the lowest tier.
		int from = entry.item.price(entry.item.minTier());
		String price = entry.fromInventory
				? Component.translatable("cyberware.ripper.gui.owned").getString()
				: Component.translatable("cyberware.ripper.gui.price_from",
						CyberwareCommands.formatEddies(from)).getString();
		int priceW = font.width(price);
		g.text(font, fit(entry.item.displayName(entry.tier).getString(), right - left - 22), left + 20, ry + 2,
				ImplantTier.color(entry.tier), true);
		// Inventory entries show their own tier, catalogue entries the range
		// of tiers they can be bought at.
		Component sub = entry.fromInventory
				? Component.translatable("cyberware.ripper.gui.tier_capacity",
						ImplantTier.roman(entry.tier), entry.item.capacity())
				: entry.item.minTier() == ImplantTier.MAX
				? Component.translatable("cyberware.ripper.gui.tier_capacity",
						ImplantTier.roman(ImplantTier.MAX), entry.item.capacity())
				: Component.translatable("cyberware.ripper.gui.tiers_capacity",
						ImplantTier.roman(entry.item.minTier()), ImplantTier.roman(ImplantTier.MAX), entry.item.capacity());
		g.text(font, fit(sub.getString(), right - left - 24 - priceW), left + 20, ry + 12, COL_GREY, false);
		// Owned entries in cyan, affordable prices in yellow, the rest in red.
		int priceColor = entry.fromInventory ? COL_CYAN
				: PlayerImplants.eddies(player) >= from ? COL_YELLOW : COL_RED;
		g.text(font, price, right - priceW - 2, ry + 12, priceColor, false);
	}

	/** Sell button; the first click arms it, a second one confirms the sale. */
	private void drawSellButton(GuiGraphicsExtractor g, int bx, int by, int bw, ImplantItem item,
			int tier, String key, int mouseX, int mouseY) {
		boolean armed = isArmed(key);
		String price = CyberwareCommands.formatEddies(item.sellPrice(tier));
		Component label = armed
				? Component.translatable("cyberware.ripper.gui.sell_confirm", price)
				: Component.translatable("cyberware.ripper.gui.sell", price);
		drawButton(g, bx, by, bw, BUTTON_H, label, true,
				over(mouseX, mouseY, bx, by, bw, BUTTON_H), armed ? COL_YELLOW : 0xFFFF9A1F);
	}

	private boolean isArmed(String key) {
		// Arming expires 3 seconds after the first click.
		return key.equals(sellArmed) && Util.getMillis() - sellArmedAt < SELL_CONFIRM_MS;
	}

	/** First click arms the button, the repeat confirms the sale. */
	private boolean confirmSell(String key) {
		if (isArmed(key)) {
			// Arming is consumed, so a third click starts a new confirmation.
			sellArmed = null;
			return true;
		}
		sellArmed = key;
		sellArmedAt = Util.getMillis();
		return false;
	}

	/** Strip of five tier pills. Tiers outside `[minTier; maxTier]` are
	 * greyed out with a padlock, available ones have coloured edges
	 * (the chosen one is filled and underlined). */
	private void drawPills(GuiGraphicsExtractor g, Player player, ImplantItem item, int chosen,
			int mouseX, int mouseY) {
		int gap = 3;
		// Five pills share the width after four 3 px gaps; a 200 px strip gives 37 px pills.
		int pw = (pillsW - gap * 4) / 5;
		int max = Ripperdoc.maxTier(player);
		for (int t = ImplantTier.MIN; t <= ImplantTier.MAX; t++) {
			int px = pillsX + (t - 1) * (pw + gap);
			int py = pillsY;
			int col = ImplantTier.color(t);
			if (t < item.minTier() || t > max) {
				g.fill(px, py, px + pw, py + PILL_H, 0xFF101216);
				g.outline(px, py, pw, PILL_H, 0xFF2C3036);
				// Padlock drawn with flat fills.
				int lx = px + pw / 2;
				g.fill(lx - 3, py + 6, lx + 3, py + 11, 0xFF3C4046);
				g.outline(lx - 2, py + 3, 4, 4, 0xFF3C4046);
				continue;
			}
			boolean hover = over(mouseX, mouseY, px, py, pw, PILL_H);
			if (t == chosen) {
				// The RGB of the tier colour is kept and its alpha is replaced.
				g.fill(px, py, px + pw, py + PILL_H, 0x70000000 | col & 0x00FFFFFF);
				g.outline(px, py, pw, PILL_H, col);
				g.fill(px, py + PILL_H, px + pw, py + PILL_H + 1, col);
			} else {
				g.fill(px, py, px + pw, py + PILL_H, hover ? 0x30000000 | col & 0x00FFFFFF : 0xC00C141A);
				g.outline(px, py, pw, PILL_H, 0xA0000000 | col & 0x00FFFFFF);
			}
			String roman = ImplantTier.roman(t);
			g.text(font, roman, px + (pw - font.width(roman)) / 2, py + 3, col, false);
		}
	}

	private void drawIcon(GuiGraphicsExtractor g, ImplantItem item, int tier, int ix, int iy) {
		g.fill(ix - 1, iy - 1, ix + 17, iy + 17, 0x40000000 | ImplantTier.color(tier) & 0x00FFFFFF);
		g.blit(RenderPipelines.GUI_TEXTURED,
				Cyberware.id("textures/item/" + item.implantName() + ".png"),
				ix, iy, 0, 0, 16, 16, 128, 128, 128, 128);
	}

	private void drawButton(GuiGraphicsExtractor g, int bx, int by, int bw, int bh,
			Component label, boolean enabled, boolean hover, int color) {
		int c = enabled ? color : COL_RED;
		g.fill(bx, by, bx + bw, by + bh, enabled
				? (hover ? 0x40000000 | c & 0x00FFFFFF : 0xC0061A20) : 0xC0200608);
		g.outline(bx, by, bw, bh, enabled ? c : 0xFF6A1A1A);
		String text = fit(label.getString().toUpperCase(Locale.ROOT), bw - 6);
		// `(bh - 8) / 2` centres text that is 8 px high; a 16 px button gives 4.
		g.text(font, text, bx + (bw - font.width(text)) / 2, by + (bh - 8) / 2,
				enabled ? c : 0xFF8A4A4A, false);
	}

	private String fit(String s, int width) {
		if (font.width(s) <= width) {
			return s;
		}
		String dots = "\u2026";
		// `Math.max` keeps the cut width non-negative when the space is narrower than the
		// ellipsis.
		return font.plainSubstrByWidth(s, Math.max(0, width - font.width(dots))) + dots;
	}

	private static boolean over(double mx, double my, int bx, int by, int bw, int bh) {
		return mx >= bx && mx < bx + bw && my >= by && my < by + bh;
	}

	boolean mouseClicked(double mx, double my, List<String> installed) {
		if (!contains(mx, my)) {
			return false;
		}
		// The remove button sends at once, unlike selling, which needs a confirming second click.
		if (removeW > 0 && over(mx, my, removeX, removeY, removeW, BUTTON_H)) {
			ClientPlayNetworking.send(new UninstallImplantPayload(slotIndex));
			return true;
		}
		// The sell button shares the row of the remove button, hence `removeY`.
		if (sellSlotW > 0 && over(mx, my, sellSlotX, removeY, sellSlotW, BUTTON_H)) {
			String name = installed.get(slotIndex);
			if (!name.isEmpty() && confirmSell("slot")) {
				ClientPlayNetworking.send(new RipperSellPayload(slotIndex, name, false, 5));
			}
			return true;
		}
		// `x + 8` is the same `left` that `render` uses for this button.
		if (upgradeW > 0 && over(mx, my, x + 8, upgradeY, upgradeW, BUTTON_H)) {
			if (upgradeEnabled) {
				ClientPlayNetworking.send(new RipperUpgradePayload(slotIndex));
			}
			return true;
		}
		// The inventory sell button has the same x and width as the action button.
		if (sellInvShown && selected >= 0 && over(mx, my, actionX, sellInvY, actionW, BUTTON_H)) {
			Entry entry = entries.get(selected);
			if (confirmSell("inv:" + entry.item.implantName() + ":" + entry.tier)) {
				ClientPlayNetworking.send(new RipperSellPayload(slotIndex, entry.item.implantName(),
						true, entry.tier));
			}
			return true;
		}
		// Clicking a tier pill only selects the tier; lock and price are
		// checked by `reason` for the action button.
		if (pillsW > 0 && selected >= 0 && my >= pillsY && my < pillsY + PILL_H
				&& mx >= pillsX && mx < pillsX + pillsW) {
			Entry entry = entries.get(selected);
			// Mirrors the layout of `drawPills` (4 gaps of 3 px). With `pillsW` 200 a pill is 37
			// px wide, and a click 80 px from `pillsX` gives 80 / 40 = 2, so tier 3. A gap counts
			// toward the pill on its left.
			int pw = (pillsW - 12) / 5;
			int t = 1 + (int) ((mx - pillsX) / (pw + 3));
			// Only the lower bound is enforced, so a tier above the ripperdoc's maximum can still
			// be picked and is then reported as locked.
			if (t >= entry.item.minTier() && t <= ImplantTier.MAX) {
				buyTier = t;
			}
			return true;
		}
		if (actionW > 0 && over(mx, my, actionX, actionY, actionW, BUTTON_H)) {
			// `actionEnabled` comes from the last frame's `reason`.
			if (actionEnabled && selected >= 0) {
				Entry entry = entries.get(selected);
				ClientPlayNetworking.send(new RipperInstallPayload(slotIndex, entry.item.implantName(),
						entry.fromInventory, tierOf(entry)));
			}
			return true;
		}
		// A click anywhere else inside the panel still returns true, so it does not reach the
		// screen behind.
		if (my >= listTop && my < listBottom) {
			int i = scroll + (int) ((my - listTop) / ROW_H);
			if (i >= 0 && i < entries.size()) {
				// Clicking the selected row again deselects it.
				selected = i == selected ? -1 : i;
				if (selected >= 0 && !entries.get(i).fromInventory) {
					// A newly chosen catalogue entry starts at its lowest tier.
					buyTier = entries.get(i).item.minTier();
				}
			}
		}
		return true;
	}

	boolean mouseScrolled(double mx, double my, double dy) {
		if (!contains(mx, my)) {
			return false;
		}
		// Each wheel step moves one row, whatever its size; bounds are applied on the next render.
		scroll -= (int) Math.signum(dy);
		return true;
	}

}
