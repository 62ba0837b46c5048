package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Stand-in for the game's Blocks: the vanilla blocks the stand-in needs. */
public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().noCollision().air());
    /** A plain solid block for building worlds. */
    public static final Block STONE = new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F));

    private Blocks() {
    }
}
