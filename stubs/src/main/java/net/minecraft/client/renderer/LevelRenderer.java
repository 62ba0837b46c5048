package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/**
 * Stand-in for the game's LevelRenderer. The stand-in has no light engine: a position inside a
 * solid block reads dark (0), any other position full-bright (block and sky light 15, 0xF000F0).
 */
public final class LevelRenderer {
    public static final int FULL_BRIGHT = 0xF000F0;

    private LevelRenderer() {
    }

    public static int getLightCoords(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).getBlock().hasCollision() ? 0 : FULL_BRIGHT;
    }
}
