/*
 * Leaves block that never decays and never drops falling-leaf particles. Its default state is
 * marked persistent with the distance value at 7, and the overrides switch off random ticks and
 * the decay check.
 */
package com.welvozo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Never-decaying leaves. */
public final class AureateLeavesBlock extends LeavesBlock {
    /**
     * The codec builds instances from properties alone, so decoded blocks pass through the same
     * constructor and get the same persistent default state.
     */
    public static final MapCodec<AureateLeavesBlock> CODEC = simpleCodec(AureateLeavesBlock::new);

    public AureateLeavesBlock(BlockBehaviour.Properties properties) {
        super(0.0F, properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(DISTANCE, 7)
                .setValue(PERSISTENT, true)
                .setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<? extends LeavesBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Without random ticks, the parent's per-tick decay handling never runs for this block.
        return false;
    }

    @Override
    protected boolean decaying(BlockState state) {
        return false;
    }

    @Override
    protected void spawnFallingLeavesParticle(Level level, BlockPos position, RandomSource random) {
    }
}
