// Stand-in for Minecraft's DamageTypeTags (the host is not available here): only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

import java.util.Set;

public final class DamageTypeTags {
    private DamageTypeTags() {
    }

    /**
     * Members are fixed here, while in the game tag contents come from data packs and can change.
     */
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = new TagKey<>(Registries.DAMAGE_TYPE,
            Identifier.withDefaultNamespace("bypasses_invulnerability"),
            Set.of(DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL));
    public static final TagKey<DamageType> BYPASSES_ARMOR = new TagKey<>(Registries.DAMAGE_TYPE,
            Identifier.withDefaultNamespace("bypasses_armor"),
            Set.of(DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC,
                    DamageTypes.WITHER, DamageTypes.FALL, DamageTypes.GENERIC, DamageTypes.STARVE, DamageTypes.ON_FIRE));
}
