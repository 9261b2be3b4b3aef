// Stand-in for Minecraft's DamageTypes (the host is not available here): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
    private DamageTypes() {
    }

    public static final ResourceKey<DamageType> GENERIC = key("generic", 0.0F);
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill", 0.0F);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world", 0.0F);
    public static final ResourceKey<DamageType> FALL = key("fall", 0.0F);
    public static final ResourceKey<DamageType> MAGIC = key("magic", 0.0F);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic", 0.0F);
    public static final ResourceKey<DamageType> WITHER = key("wither", 0.0F);
    public static final ResourceKey<DamageType> STARVE = key("starve", 0.0F);
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack", 0.1F);
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack", 0.1F);
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion", 0.1F);

    /**
     * Registers each type in a built-in registry at class load with the key path as msgId, while
     * the game loads damage types from data, where out_of_world's msgId is outOfWorld.
     */
    private static ResourceKey<DamageType> key(String name, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.DAMAGE_TYPE, key, new DamageType(name, exhaustion));
        return key;
    }

    static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return BuiltInRegistries.DAMAGE_TYPE.get(key.identifier()).orElseThrow();
    }
}
