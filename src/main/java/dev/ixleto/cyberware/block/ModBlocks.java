/*
 * Registers the mod's three blocks, their block items and the terminal's block entity type. All of
 * this runs as static field initialisers when the class loads; init has an empty body and exists
 * only to force that load. accessPoint builds item stacks of the access point that carry a chosen
 * difficulty level in their block state and name. Each block key is created before the block so
 * that the same key goes to both setId and Registry.register.
 */
package dev.ixleto.cyberware.block;

import dev.ixleto.cyberware.Cyberware;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Блоки мода: кресло рипердока, точка доступа и терминал автофиксера.
 */
public final class ModBlocks {

	private static final ResourceKey<Block> RIPPERDOC_CHAIR_KEY =
			ResourceKey.create(Registries.BLOCK, Cyberware.id("ripperdoc_chair"));
	/**
	 * setId must receive the same key used for registration, since the properties carry it into
	 * the block.
	 */
	public static final Block RIPPERDOC_CHAIR = Registry.register(BuiltInRegistries.BLOCK,
			RIPPERDOC_CHAIR_KEY,
			new RipperdocChairBlock(BlockBehaviour.Properties.of()
					.setId(RIPPERDOC_CHAIR_KEY)
					.mapColor(MapColor.SNOW)
					.strength(2.0f, 6.0f)
					.sound(SoundType.METAL)
					.noOcclusion()
					.pushReaction(PushReaction.BLOCK)));

	private static final ResourceKey<Item> RIPPERDOC_CHAIR_ITEM_KEY =
			ResourceKey.create(Registries.ITEM, Cyberware.id("ripperdoc_chair"));
	/**
	 * Limited to one chair per stack.
	 */
	public static final Item RIPPERDOC_CHAIR_ITEM = Registry.register(BuiltInRegistries.ITEM,
			RIPPERDOC_CHAIR_ITEM_KEY,
			new BlockItem(RIPPERDOC_CHAIR, new Item.Properties()
					.setId(RIPPERDOC_CHAIR_ITEM_KEY)
					.useBlockDescriptionPrefix()
					.stacksTo(1)));

	/**
	 * Точка доступа: неразрушимый светящийся блок с уровнем сложности.
	 */
	private static final ResourceKey<Block> ACCESS_POINT_KEY =
			ResourceKey.create(Registries.BLOCK, Cyberware.id("access_point"));
	public static final Block ACCESS_POINT = Registry.register(BuiltInRegistries.BLOCK,
			ACCESS_POINT_KEY,
			new AccessPointBlock(BlockBehaviour.Properties.of()
					.setId(ACCESS_POINT_KEY)
					.mapColor(MapColor.COLOR_BLACK)
					.strength(-1.0f, 3_600_000.0f) // неразрушим, как бедрок
					.sound(SoundType.METAL)
					.lightLevel(s -> 5)
					.emissiveRendering((s, l, p) -> true) // всегда светится
					.noOcclusion()
					.pushReaction(PushReaction.BLOCK)));

	private static final ResourceKey<Item> ACCESS_POINT_ITEM_KEY =
			ResourceKey.create(Registries.ITEM, Cyberware.id("access_point"));
	/**
	 * No stacksTo call here, so access point items keep the default stack size, unlike the chair
	 * and the terminal.
	 */
	public static final Item ACCESS_POINT_ITEM = Registry.register(BuiltInRegistries.ITEM,
			ACCESS_POINT_ITEM_KEY,
			new BlockItem(ACCESS_POINT, new Item.Properties()
					.setId(ACCESS_POINT_ITEM_KEY)
					.useBlockDescriptionPrefix()));

	/** Стэк надстройки с заданным уровнем сложности. */
	public static ItemStack accessPoint(int level) {
		ItemStack stack = new ItemStack(ACCESS_POINT_ITEM);
		// The stored block state makes the placed block take this LEVEL; level must be a valid
		// value of that property.
		stack.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(AccessPointBlock.LEVEL, level));
		// The name is nested, so level 2 gives the key "block.cyberware.access_point.item" with
		// "cyberware.access_point.difficulty.2" as its argument.
		stack.set(DataComponents.ITEM_NAME, Component.translatable("block.cyberware.access_point.item",
				Component.translatable("cyberware.access_point.difficulty." + level)));
		return stack;
	}

	/**
	 * Терминал автофиксера.
	 */
	private static final ResourceKey<Block> AUTOFIXER_TERMINAL_KEY =
			ResourceKey.create(Registries.BLOCK, Cyberware.id("autofixer_terminal"));
	/**
	 * Strength -1 makes the block unbreakable, just as for the access point, but it has no
	 * emissive rendering.
	 */
	public static final Block AUTOFIXER_TERMINAL = Registry.register(BuiltInRegistries.BLOCK,
			AUTOFIXER_TERMINAL_KEY,
			new AutofixerTerminalBlock(BlockBehaviour.Properties.of()
					.setId(AUTOFIXER_TERMINAL_KEY)
					.mapColor(MapColor.METAL)
					.strength(-1.0f, 3_600_000.0f) // неразрушим
					.sound(SoundType.METAL)
					.lightLevel(s -> 6)
					.noOcclusion()
					.pushReaction(PushReaction.BLOCK)));

	private static final ResourceKey<Item> AUTOFIXER_TERMINAL_ITEM_KEY =
			ResourceKey.create(Registries.ITEM, Cyberware.id("autofixer_terminal"));
	public static final Item AUTOFIXER_TERMINAL_ITEM = Registry.register(BuiltInRegistries.ITEM,
			AUTOFIXER_TERMINAL_ITEM_KEY,
			new BlockItem(AUTOFIXER_TERMINAL, new Item.Properties()
					.setId(AUTOFIXER_TERMINAL_ITEM_KEY)
					.useBlockDescriptionPrefix()
					.stacksTo(1)));

	/**
	 * This field must stay below AUTOFIXER_TERMINAL, because static fields are initialised in text
	 * order and Set.of throws on a null element. Only the terminal block may carry this block
	 * entity.
	 */
	public static final BlockEntityType<AutofixerTerminalBlockEntity> AUTOFIXER_TERMINAL_ENTITY =
			Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Cyberware.id("autofixer_terminal"),
					new BlockEntityType<>(AutofixerTerminalBlockEntity::new, Set.of(AUTOFIXER_TERMINAL)));

	private ModBlocks() {
	}

	/** Форсирует инициализацию класса, а с ней регистрацию блоков. */
	public static void init() {
	}
}
