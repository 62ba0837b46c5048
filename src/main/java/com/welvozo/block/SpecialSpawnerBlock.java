/*
 * Block whose behaviour depends on the action string given at construction. With "dragon", using
 * it with the main hand or a call to checkPlayerProximity with a nearby non-spectator runs
 * activate. That spawns the "welvozo" mob above the block, sends explosion, fire and rune
 * particles, plays a harmless explosion, and replaces the block with air, so each block fires
 * once. The POWERED property is registered with a default of false.
 */
package com.welvozo.block;

import com.welvozo.entity.RebornMobEntity;
import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public class SpecialSpawnerBlock extends Block {
    private static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    private final String action;

    public SpecialSpawnerBlock(String action, ResourceKey<Block> id) {
        // "lamp" gets a purple map colour and no occlusion. Every other action gets the metal
        // colour. Both keep the 3600000 blast resistance and light level 4.
        super(action.equals("lamp")
                ? Properties.of().setId(id).mapColor(MapColor.COLOR_PURPLE).strength(3.0F, 3600000.0F).sound(SoundType.METAL).lightLevel(state -> 4).noOcclusion()
                : Properties.of().setId(id).mapColor(MapColor.METAL).strength(3.0F, 3600000.0F).sound(SoundType.METAL).lightLevel(state -> 4));
        this.action = action;
        this.registerDefaultState(this.stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    /**
     * Not called by the block itself; a caller must pass the player. It compares the squared
     * distance to the block centre with 64, a radius of 8. For example, an offset of (6, 5, 0)
     * gives 36+25=61, which activates.
     */
    public void checkPlayerProximity(ServerLevel level, BlockPos position, Player player) {
        if (action.equals("dragon") && !player.isSpectator()) {
            double dx = player.getX() - (position.getX() + 0.5D);
            double dy = player.getY() - (position.getY() + 0.5D);
            double dz = player.getZ() - (position.getZ() + 0.5D);
            if (dx * dx + dy * dy + dz * dz <= 64.0D) {
                this.activate(level, position, player);
            }
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos position, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Only the main hand counts, so the off-hand pass of the same click does not trigger a
        // second time. SUCCESS is returned on both sides, while activate itself does nothing on
        // the client.
        if (hand == InteractionHand.MAIN_HAND && action.equals("dragon")) {
            this.activate(level, position, player);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /**
     * Returns false on the client side, when "welvozo" is missing from the MOBS map, or when
     * create yields null. Both callers ignore the result.
     */
    private boolean activate(Level level, BlockPos position, Player player) {
        if (level.isClientSide()) return false;
        var entityTypeHolder = ModEntities.MOBS.get("welvozo");
        if (entityTypeHolder == null) return false;
        RebornMobEntity entity = entityTypeHolder.get().create(level, EntitySpawnReason.TRIGGERED);
        if (entity == null) return false;
        // The "dragon" action places the spawn and its particles 10 blocks above the block; any
        // other action places them 1 block above.
        double y = position.getY() + (action.equals("dragon") ? 10.0D : 1.0D);
        // The yaw is random in 0 to 360 degrees and the pitch is level.
        entity.snapTo(position.getX() + 0.5D, y, position.getZ() + 0.5D,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(entity);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                    position.getX() + 0.5D, y, position.getZ() + 0.5D, 5, 3.0D, 3.0D, 3.0D, 1.0D);
            serverLevel.sendParticles(ModParticles.FIRE.get(), position.getX() + 0.5D, y,
                    position.getZ() + 0.5D, 10, 3.0D, 3.0D, 3.0D, 1.0D);
            // Unlike the two bursts above, the runes sit just above the block itself with a small
            // spread and speed.
            serverLevel.sendParticles(ModParticles.RUNESEFFECT.get(), position.getX() + 0.5D,
                    position.getY() + 1.0D, position.getZ() + 0.5D, 16, 0.5D, 0.5D, 0.5D, 0.05D);
        }
        if (action.equals("dragon")) {
            // Zero power with ExplosionInteraction.NONE gives the explosion effect without
            // breaking blocks.
            level.explode(null, position.getX() + 0.5D, y, position.getZ() + 0.5D, 0.0F,
                    Level.ExplosionInteraction.NONE);
        }
        // UPDATE_ALL updates the neighbours and sends the change to clients.
        level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }
}
