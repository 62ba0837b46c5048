/*
 * Defines a pillar block whose constructor sets every property once, and whose three overrides
 * return constants that ignore the state, level and position they are given. Because it extends
 * RotatedPillarBlock, placed states carry an axis, but none of the overrides read it, so every
 * orientation behaves the same.
 */
package com.welvozo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Decorative, axis-oriented crystal capstone. Emits light level 15, does not occlude, lets
 * skylight through, has no collision shape and never allows mob spawns.
 */
public final class CrystaliteCapstoneBlock extends RotatedPillarBlock {

    public CrystaliteCapstoneBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283821_)
                .m_280658_(NoteBlockInstrument.BASEDRUM)
                .m_60918_(SoundType.f_56742_)
                .m_60913_(3.0F, 10.0F)
                .m_60953_(state -> 15)
                .m_60955_()
                .m_60922_((state, level, pos, type) -> false));
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        // The result is the same for every state and position; it does not depend on the axis.
        return true;
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        return 0;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // One shape is returned for every state and context, so the result never varies with axis
        // or with what is colliding.
        return Shapes.m_83040_();
    }
}
