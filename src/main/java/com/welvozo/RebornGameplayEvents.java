/*
 * Server-side gameplay hooks for the mod's custom mobs and spawner blocks, registered through
 * @EventBusSubscriber so that each static @SubscribeEvent method runs on its matching event. Join,
 * death and incoming-damage events for RebornMobEntity are routed by the entity's getIdPath()
 * through three lookup maps to per-type handlers, and an absent key means nothing runs. The death
 * map maps "welvozo" to a handler that drops rewards and plays effects when a second-phase dragon
 * dies. Separately, each player's tick scans nearby blocks once a second and lets any
 * SpecialSpawnerBlock react to that player.
 */
package com.welvozo;

import com.welvozo.block.SpecialSpawnerBlock;
import com.welvozo.entity.RebornMobEntity;
import com.welvozo.registry.ModItems;
import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = WelvoZo.MOD_ID)
public final class RebornGameplayEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<String, Consumer<RebornMobEntity>> JOIN_HANDLERS = Map.of();
    /**
     * The key is compared with getIdPath(), so only an entity whose path equals "welvozo" reaches
     * the dragon death handler.
     */
    private static final Map<String, Consumer<RebornMobEntity>> DEATH_HANDLERS =
            Map.of("welvozo", RebornGameplayEvents::handleDragonDeath);
    private static final Map<String, Consumer<RebornMobEntity>> HURT_HANDLERS = Map.of();

    private RebornGameplayEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only the logical server runs join handlers, because they write persistent data and send
        // particles from a ServerLevel.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof RebornMobEntity entity)) {
            return;
        }
        Consumer<RebornMobEntity> handler = JOIN_HANDLERS.get(entity.getIdPath());
        if (handler != null) {
            handler.accept(entity);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // This runs once every 20 ticks per player, about once a second at the normal tick rate,
        // because the scan below reads thousands of block states.
        if (player.level().isClientSide() || player.tickCount % 20 != 0) {
            return;
        }
        // The pattern match also binds the ServerLevel that checkPlayerProximity needs.
        if (!(player.level() instanceof ServerLevel server)) {
            return;
        }
        BlockPos center = player.blockPosition();
        // betweenClosed includes both corners, so -8..8 covers 17 blocks per axis, which is 17 ×
        // 17 × 17 = 4913 positions per scan. A spawner within range of several players is called
        // once for each of those players.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-8, -8, -8), center.offset(8, 8, 8))) {
            if (server.getBlockState(pos).getBlock() instanceof SpecialSpawnerBlock spawner) {
                spawner.checkPlayerProximity(server, pos, player);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof RebornMobEntity entity) || !(entity.level() instanceof ServerLevel server)) {
            return;
        }
        // The death action is triggered for every server-side RebornMobEntity death, before and
        // regardless of any type-specific handler.
        entity.triggerAction("death");
        Consumer<RebornMobEntity> handler = DEATH_HANDLERS.get(entity.getIdPath());
        if (handler != null) {
            handler.accept(entity);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof RebornMobEntity entity) || entity.level().isClientSide()) {
            return;
        }
        Consumer<RebornMobEntity> handler = HURT_HANDLERS.get(entity.getIdPath());
        if (handler != null) {
            handler.accept(entity);
        }
    }

    private static void handleGolemJoin(RebornMobEntity entity) {
        // The persistent flag makes this setup run once per entity: it survives save and reload,
        // so a golem loaded again from disk does not get the regeneration burst or the animation a
        // second time.
        if (!entity.getPersistentData().getBooleanOr("reborn_golem_initialized", false)) {
            entity.getPersistentData().putBoolean("reborn_golem_initialized", true);
            // Regeneration lasts 100 ticks (5 seconds) at amplifier 10, which is level XI. Ambient
            // and visible are both false, so the effect shows no particles.
            entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 10, false, false));
            entity.invulnerableTime = 100;
            entity.triggerAction("activate");
        }
    }

    private static void handleMinionJoin(RebornMobEntity entity) {
        if (!entity.getPersistentData().getBooleanOr("reborn_minion_initialized", false)) {
            // The flag is written only after this check passes, so a join outside a ServerLevel
            // leaves the minion uninitialized for a later join.
            if (!(entity.level() instanceof ServerLevel server)) {
                return;
            }
            entity.getPersistentData().putBoolean("reborn_minion_initialized", true);
            entity.triggerAction("spawn");
            sendParticles(server, ModParticles.RUNESEFFECT.get(), entity, 6);
        }
    }

    private static void handleDragonDeath(RebornMobEntity entity) {
        // Rewards come only from a dragon that has reached phase two, so a death before that drops
        // nothing and plays no effects.
        if (!entity.isDragonPhaseTwo() || !(entity.level() instanceof ServerLevel server)) {
            return;
        }
        // Each item is spawned as its own one-item stack at the body's position.
        drop(server, entity, ModItems.ALL.get("shaday_helmet").get());
        drop(server, entity, ModItems.ALL.get("shaday_chestplate").get());
        drop(server, entity, ModItems.ALL.get("shaday_leggings").get());
        drop(server, entity, ModItems.ALL.get("aether_dragon_flute").get());
        LOGGER.debug(
                "Dropped Aether Dragon rewards: entity={}, items=shaday_helmet,shaday_chestplate,shaday_leggings,aether_dragon_flute",
                entity.getUUID());
        // The explosion has zero power and uses ExplosionInteraction.NONE, so it produces sound
        // and visuals without breaking blocks.
        explode(server, entity, Level.ExplosionInteraction.NONE);
        playVictory(server, entity);
        sendParticles(server, ParticleTypes.EXPLOSION, entity, 7);
        sendParticles(server, ModParticles.FIRE.get(), entity, 17);
    }

    private static void drop(ServerLevel server, RebornMobEntity entity, ItemLike itemLike) {
        ItemEntity item = new ItemEntity(server, entity.getX(), entity.getY(), entity.getZ(), new ItemStack(itemLike));
        // The 10-tick pickup delay (half a second) stops the drops from being collected the
        // instant they appear.
        item.setPickUpDelay(10);
        server.addFreshEntity(item);
    }

    private static void playVictory(ServerLevel server, RebornMobEntity entity) {
        // A null player sends the sound to every nearby player, and BlockPos.containing floors the
        // entity's position to the block it occupies.
        server.playSound(null, BlockPos.containing(entity.position()), ModSounds.ALL.get("victorymmm").get(),
                SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    private static void explode(ServerLevel server, RebornMobEntity entity, Level.ExplosionInteraction interaction) {
        server.explode(null, entity.getX(), entity.getY(), entity.getZ(), 0.0F, interaction);
    }

    private static void sendParticles(ServerLevel server, ParticleOptions particle, RebornMobEntity entity, int count) {
        // The particles spawn at the entity's feet position, spread up to 3 blocks on each axis,
        // with a speed of 1.0.
        server.sendParticles(particle, entity.getX(), entity.getY(), entity.getZ(), count, 3.0D, 3.0D, 3.0D, 1.0D);
    }
}
