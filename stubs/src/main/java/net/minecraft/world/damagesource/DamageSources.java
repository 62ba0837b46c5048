package net.minecraft.world.damagesource;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Stand-in for the game's DamageSources: makes the damage sources the mod and host use. */
public class DamageSources {
    private static DamageSource source(ResourceKey<DamageType> type, @Nullable Entity causing) {
        // Only generic_kill carries a tag here; the game tags other types too.
        Set<TagKey<DamageType>> tags = type.equals(DamageTypes.GENERIC_KILL)
                ? Set.of(DamageTypeTags.BYPASSES_INVULNERABILITY) : Set.of();
        return new DamageSource(type, tags, causing);
    }

    public DamageSource indirectMagic(Entity source, @Nullable Entity indirect) {
        // source is ignored; the game keeps it as the direct entity.
        return source(DamageTypes.INDIRECT_MAGIC, indirect);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL, null);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC, null);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL, null);
    }
}
