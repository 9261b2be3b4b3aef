/*
 * Registers the mod's entity types and the rocket item in the built-in registries through static
 * field initialisers, which run when the class is first used. Each entry creates its ResourceKey
 * first, because the same key is passed both to Registry.register and to EntityType.Builder.build.
 * init() refers to these fields, so calling it forces the registrations before it attaches default
 * attributes to the six NPC and mob types. It then calls the NPC classes' init methods.
 */
package dev.ixleto.cyberware.entity;

import dev.ixleto.cyberware.Cyberware;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;

/** Holder for the mod's entity types. */
public final class ModEntities {

	/**
	 * Holds only static registrations; it is never instantiated.
	 */
	private ModEntities() { }

	/**
	 * The rocket item at PLS_ROCKET_ITEM_KEY reuses the id "pls_rocket", which is allowed because
	 * it lives in the item registry rather than the entity registry.
	 */
	private static final ResourceKey<EntityType<?>> PLS_ROCKET_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("pls_rocket"));

	/**
	 * A 0.3125-block cube that is tracked by clients within 4 chunks and synced only every 10
	 * ticks, far less often than the vehicles below.
	 */
	public static final EntityType<PlsRocket> PLS_ROCKET =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					PLS_ROCKET_KEY,
					EntityType.Builder.<PlsRocket>of(PlsRocket::new, MobCategory.MISC)
							.noLootTable()
							.sized(0.3125f, 0.3125f)
							.clientTrackingRange(4)
							.updateInterval(10)
							.build(PLS_ROCKET_KEY)
			);

	private static final ResourceKey<EntityType<?>> SONGBIRD_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("songbird"));

	/**
	 * Player-sized humanoid: 0.6 wide, 1.8 tall, eyes at 1.62. NETRUNNER, FIXER, FOOD_VENDOR,
	 * BANDIT and GIG_CLIENT reuse these exact dimensions.
	 */
	public static final EntityType<Songbird> SONGBIRD =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					SONGBIRD_KEY,
					EntityType.Builder.of(Songbird::new, MobCategory.MISC)
							.noLootTable()
							.sized(0.6f, 1.8f)
							.eyeHeight(1.62f)
							.clientTrackingRange(10)
							.build(SONGBIRD_KEY)
			);

	private static final ResourceKey<EntityType<?>> NETRUNNER_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("netrunner"));

	public static final EntityType<Netrunner> NETRUNNER =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					NETRUNNER_KEY,
					EntityType.Builder.of(Netrunner::new, MobCategory.MISC)
							.noLootTable()
							.sized(0.6f, 1.8f)
							.eyeHeight(1.62f)
							.clientTrackingRange(10)
							.build(NETRUNNER_KEY)
			);

	private static final ResourceKey<EntityType<?>> FIXER_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("fixer"));

	public static final EntityType<Fixer> FIXER =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					FIXER_KEY,
					EntityType.Builder.of(Fixer::new, MobCategory.MISC)
							.noLootTable()
							.sized(0.6f, 1.8f)
							.eyeHeight(1.62f)
							.clientTrackingRange(10)
							.build(FIXER_KEY)
			);

	private static final ResourceKey<EntityType<?>> FOOD_VENDOR_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("food_vendor"));

	// Passive vendor (uses the Songbird attributes).
	public static final EntityType<FoodVendor> FOOD_VENDOR =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					FOOD_VENDOR_KEY,
					EntityType.Builder.of(FoodVendor::new, MobCategory.MISC)
							.noLootTable()
							.sized(0.6f, 1.8f)
							.eyeHeight(1.62f)
							.clientTrackingRange(10)
							.build(FOOD_VENDOR_KEY)
			);

	/**
	 * This is the only type registered under MobCategory.MONSTER; every other type here uses MISC.
	 */
	private static final ResourceKey<EntityType<?>> BANDIT_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("maelstrom"));

	// Raider: a hostile mob, registered as cyberware:maelstrom.
	public static final EntityType<Bandit> BANDIT =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					BANDIT_KEY,
					EntityType.Builder.of(Bandit::new, MobCategory.MONSTER)
							.noLootTable()
							.sized(0.6f, 1.8f)
							.eyeHeight(1.62f)
							.clientTrackingRange(10)
							.build(BANDIT_KEY)
			);

	private static final ResourceKey<EntityType<?>> GIG_CLIENT_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("gig_client"));

	// Gig-giving client.
	public static final EntityType<GigClient> GIG_CLIENT =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					GIG_CLIENT_KEY,
					EntityType.Builder.of(GigClient::new, MobCategory.MISC)
							.noLootTable()
							.sized(0.6f, 1.8f)
							.eyeHeight(1.62f)
							.clientTrackingRange(10)
							.build(GIG_CLIENT_KEY)
			);

	private static final ResourceKey<EntityType<?>> CHAIR_SEAT_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("chair_seat"));

	/**
	 * A 0.01-block box that is excluded from the summon command by noSummon, so it appears only
	 * when code spawns it.
	 */
	public static final EntityType<ChairSeat> CHAIR_SEAT =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					CHAIR_SEAT_KEY,
					EntityType.Builder.of(ChairSeat::new, MobCategory.MISC)
							.noLootTable()
							.noSummon()
							.sized(0.01f, 0.01f)
							.clientTrackingRange(10)
							.build(CHAIR_SEAT_KEY)
			);

	private static final ResourceKey<EntityType<?>> QUADRA_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("quadra"));

	/**
	 * The four vehicle types use updateInterval(1), which sends their position to clients every
	 * tick for smooth driving.
	 */
	public static final EntityType<Quadra> QUADRA =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					QUADRA_KEY,
					EntityType.Builder.of(Quadra::new, MobCategory.MISC)
							.noLootTable()
							.sized(2.4f, 1.5f)
							.clientTrackingRange(10)
							.updateInterval(1)
							.build(QUADRA_KEY)
			);

	private static final ResourceKey<EntityType<?>> AERONDIGHT_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("aerondight"));

	public static final EntityType<Aerondight> AERONDIGHT =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					AERONDIGHT_KEY,
					EntityType.Builder.of(Aerondight::new, MobCategory.MISC)
							.noLootTable()
							.sized(2.6f, 1.6f)
							.clientTrackingRange(10)
							.updateInterval(1)
							.build(AERONDIGHT_KEY)
			);

	private static final ResourceKey<EntityType<?>> SHION_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("shion"));

	public static final EntityType<Shion> SHION =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					SHION_KEY,
					EntityType.Builder.of(Shion::new, MobCategory.MISC)
							.noLootTable()
							.sized(2.5f, 1.5f)
							.clientTrackingRange(10)
							.updateInterval(1)
							.build(SHION_KEY)
			);

	private static final ResourceKey<EntityType<?>> HELLA_KEY =
			ResourceKey.create(Registries.ENTITY_TYPE, Cyberware.id("hella"));

	public static final EntityType<Hella> HELLA =
			Registry.register(
					BuiltInRegistries.ENTITY_TYPE,
					HELLA_KEY,
					EntityType.Builder.of(Hella::new, MobCategory.MISC)
							.noLootTable()
							.sized(2.5f, 1.7f)
							.clientTrackingRange(10)
							.updateInterval(1)
							.build(HELLA_KEY)
			);

	private static final ResourceKey<Item> PLS_ROCKET_ITEM_KEY =
			ResourceKey.create(Registries.ITEM, Cyberware.id("pls_rocket"));

	/**
	 * A plain item with no behaviour of its own. The PlsRocket constructor sets it as the rocket's
	 * displayed stack.
	 */
	public static final Item PLS_ROCKET_ITEM =
			Registry.register(
					BuiltInRegistries.ITEM,
					PLS_ROCKET_ITEM_KEY,
					new Item(new Item.Properties().setId(PLS_ROCKET_ITEM_KEY))
			);

	/** Registers default attributes and runs the NPC initialisers. */
	public static void init() {
		// The NPCs share the Songbird's attribute set.
		FabricDefaultAttributeRegistry.register(
				SONGBIRD, Songbird.createAttributes()
		);
		// Only these six types get default attributes here. A living type spawned without them
		// cannot be created. Netrunner, Fixer and FoodVendor share Songbird's set.
		FabricDefaultAttributeRegistry.register(
				NETRUNNER, Songbird.createAttributes()
		);
		FabricDefaultAttributeRegistry.register(
				FIXER, Songbird.createAttributes()
		);
		FabricDefaultAttributeRegistry.register(
				FOOD_VENDOR, Songbird.createAttributes()
		);
		FabricDefaultAttributeRegistry.register(
				BANDIT, Bandit.createAttributes()
		);
		FabricDefaultAttributeRegistry.register(
				GIG_CLIENT, GigClient.createAttributes()
		);
		// Each call has to come after the attribute registrations above. For Netrunner the method
		// body is empty, but calling it loads the class and runs its static
		// AttachmentRegistry.create, which registers the persistent UUID attachment before any
		// Netrunner is spawned.
		Songbird.init();
		Netrunner.init();
		Fixer.init();
	}
}
