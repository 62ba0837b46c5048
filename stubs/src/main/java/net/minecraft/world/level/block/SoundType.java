package net.minecraft.world.level.block;

/** Stand-in for the game's SoundType: the sounds of a block. */
public record SoundType(float volume, float pitch) {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType METAL = new SoundType(1.0F, 1.5F);
}
