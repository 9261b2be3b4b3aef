// Stand-in for Minecraft's ItemStack (the host is not available here): only what the mod calls.
package net.minecraft.world.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** An item, a count and data components (the item's defaults, overridden or removed per stack). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private static final Object REMOVED = new Object();

    /** {"id", "count", "components": {id: value}} with the persistent components that differ from the item's. */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::toJson, ItemStack::fromJson);

    private final @Nullable Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        // Unlike Minecraft, which also treats a stack of air as empty, a stack built from
        // Items.AIR with a count above zero is not empty here; only EMPTY, a null item or a count
        // of zero or less counts as empty.
        return this == EMPTY || item == null || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    public int getMaxStackSize() {
        Integer v = get(DataComponents.MAX_STACK_SIZE);
        return v == null ? 1 : v;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<T> type) {
        if (isEmpty()) return null;
        Object v = patch.get(type);
        if (v == REMOVED) return null;
        if (v != null) return (T) v;
        return (T) item.components().get(type);
    }

    <T> @Nullable T getComponentValue(DataComponentType<T> type) {
        return get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T def) {
        T v = get(type);
        return v != null ? v : def;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        T old = get(type);
        if (value == null) patch.put(type, REMOVED);
        else if (Objects.equals(item.components().get(type), value)) patch.remove(type);
        else patch.put(type, value);
        return old;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.patch.putAll(patch);
        return s;
    }

    public ItemStack copyWithCount(int n) {
        ItemStack s = copy();
        s.setCount(n);
        return s;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.patch.equals(b.patch);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(copyRef(), level, entity);
    }

    private ItemStack copyRef() {
        return this;
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    @SuppressWarnings("unchecked")
    private static JsonObject toJson(ItemStack s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(BuiltInRegistries.ITEM.getKey(s.getItem())));
        o.addProperty("count", s.getCount());
        JsonObject comps = new JsonObject();
        for (Map.Entry<DataComponentType<?>, Object> e : s.patch.entrySet()) {
            DataComponentType<Object> type = (DataComponentType<Object>) e.getKey();
            // Removed components are left out of the JSON, so after decoding the stack has the
            // item's default back; Minecraft's codec keeps a removal as a key with a leading "!".
            if (type.codec() == null || e.getValue() == REMOVED) continue;
            comps.add(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type)), type.codec().encode(e.getValue()));
        }
        if (!comps.isEmpty()) o.add("components", comps);
        return o;
    }

    @SuppressWarnings("unchecked")
    private static ItemStack fromJson(com.google.gson.JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(o.get("id").getAsString()));
        // An unknown id throws here, where Minecraft's codec reports a decode error instead.
        if (item == null) throw new IllegalArgumentException("Unknown item " + o.get("id"));
        ItemStack s = new ItemStack(item, o.has("count") ? o.get("count").getAsInt() : 1);
        if (o.has("components")) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : o.getAsJsonObject("components").entrySet()) {
                DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(e.getKey()));
                if (type != null && type.codec() != null) s.set(type, type.codec().decode(e.getValue()));
            }
        }
        return s;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
