package net.minecraft.world.effect;

/** Stand-in for the game's MobEffect: a named status effect. */
public record MobEffect(String name) {
}
