// Stand-in for Minecraft's Inventory (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.Arrays;

/** 36 main slots (0-8 the hotbar), 4 armour slots (36-39, feet to head) and the offhand (40). */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    private final Player player;
    private final ItemStack[] slots = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return slots.length;
    }

    /** The 36 main slots, hotbar first. */
    public java.util.List<ItemStack> getNonEquipmentItems() {
        return Arrays.asList(slots).subList(0, INVENTORY_SIZE);
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return slots[selected];
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        slots[slot] = ItemStack.EMPTY;
        return s;
    }

    public boolean isEmpty() {
        for (ItemStack s : slots) if (!s.isEmpty()) return false;
        return true;
    }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : slots) if (s.is(item)) n += s.getCount();
        return n;
    }

    /** Adds the stack to matching stacks, then to free main slots; the stack shrinks by what fit. True if all fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Only main slots 0-35 are tried, starting at slot 0. The game tries the selected slot and
        // the offhand first.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack s = slots[i];
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                stack.shrink(move);
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (slots[i].isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                slots[i] = stack.copyWithCount(move);
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }

    /** Adds the stack; what does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    public void clearContent() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public void setChanged() {
        // the slots are read directly: nothing to mark
    }

    public void replaceWith(Inventory other) {
        System.arraycopy(other.slots, 0, slots, 0, slots.length);
        selected = other.selected;
    }
}
