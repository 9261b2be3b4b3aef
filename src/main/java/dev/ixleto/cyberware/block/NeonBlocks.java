/*
 * Registers one glowing block and block item for each neon sign listed in SIGNS, each with its own
 * width and height in tiles. The static block fills ITEMS in table order and then builds the
 * night-city creative tab from that list. init only registers the tab, and calling it also loads
 * the class, so all blocks are registered before the tab.
 */
package dev.ixleto.cyberware.block;

import dev.ixleto.cyberware.Cyberware;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Неоновые вывески ночного района: каждая - отдельный светящийся блок
 * со своими размерами.
 */
public final class NeonBlocks {

	/** name, widthTiles, heightTiles. */
	private static final Object[][] SIGNS = {
			{"edgenet", 6, 2}, {"hotel_pod", 4, 2}, {"hotel", 3, 1}, {"open24", 5, 1},
			{"xxx", 2, 1}, {"arrow", 1, 1}, {"ramen_bowl", 2, 2}, {"ramen_text", 2, 1},
			{"karaoke", 1, 4}, {"adult", 1, 1}, {"toms_diner", 4, 3}, {"kab_tools", 4, 1},
			{"motel_hello", 3, 2}, {"kabayan", 4, 1}, {"foodscape", 4, 1}, {"pachinko", 1, 4},
			{"bd_shack", 2, 1}, {"raito", 5, 1}, {"raito_kana", 1, 3}, {"insta_food", 1, 2},
			{"apt_63", 1, 1}, {"parking", 1, 1}, {"keep_out", 2, 1}, {"street_kennedy", 3, 1},
			{"street_cortes", 3, 1},
	};

	/**
	 * Filled by register in SIGNS order, which is also the order of the tab contents.
	 */
	public static final List<Item> ITEMS = new ArrayList<>();

	/** Отдельная вкладка творческого режима. */
	public static final ResourceKey<CreativeModeTab> TAB_KEY =
			ResourceKey.create(BuiltInRegistries.CREATIVE_MODE_TAB.key(), Cyberware.id("night_city"));
	public static final CreativeModeTab TAB;

	static {
		for (Object[] sign : SIGNS) {
			// The table stores boxed Integers, so these casts unbox them; any other element type
			// would throw ClassCastException when the class loads.
			int width = (int) sign[1];
			int height = (int) sign[2];
			// For example, the row {"edgenet", 6, 2} yields block "neon_sign_edgenet" with width 6
			// and height 2. Each row gets fresh properties with light 10 and no collision.
			register("neon_sign_" + sign[0], props -> new NeonSignBlock(width, height, props),
					neon(10).noCollision());
		}
		// The icon is the last registered item, the street_cortes sign, so SIGNS must not be
		// empty.
		TAB = FabricCreativeModeTab.builder()
				.icon(() -> new ItemStack(ITEMS.get(ITEMS.size() - 1)))
				.title(Component.translatable("creativeTab.cyberware.night_city"))
				.displayItems((params, output) -> ITEMS.forEach(output::accept))
				.build();
	}

	private NeonBlocks() {
	}

	/**
	 * The light level is the same for every state.
	 */
	private static BlockBehaviour.Properties neon(int light) {
		return BlockBehaviour.Properties.of()
				.mapColor(MapColor.NONE)
				.strength(0.3f)
				.sound(SoundType.GLASS)
				.lightLevel(s -> light)
				.emissiveRendering((s, l, p) -> true)
				.noOcclusion();
	}

	private static void register(String name, Function<BlockBehaviour.Properties, Block> factory,
			BlockBehaviour.Properties props) {
		ResourceKey<Block> key =
				ResourceKey.create(Registries.BLOCK, Cyberware.id(name));
		// setId has to be applied before the factory builds the block, so the block is created
		// with its registry key.
		var block = Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(props.setId(key)));
		ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Cyberware.id(name));
		ITEMS.add(Registry.register(BuiltInRegistries.ITEM, itemKey, new BlockItem(block,
				new Item.Properties().setId(itemKey).useBlockDescriptionPrefix())));
	}

	public static void init() {
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TAB_KEY, TAB);
	}
}
