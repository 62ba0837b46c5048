/*
 * Implements a single, unstackable item that switches a tamed dragon mount between summoned and
 * stored. The stack's custom data holds the live dragon's UUID while it is out, or its last health
 * while it is stored. On use, the server searches every level for that UUID: a nearby dragon is
 * recalled, and otherwise the player's persisted respawn timer is checked before a new dragon is
 * spawned. Each summon creates a random token, which is passed to bindOwner and also written to
 * the player's persisted data. The tooltip reads the same custom data to show which state the
 * flute is in.
 */
package com.welvozo.item;

import com.welvozo.entity.TamedWelvoZoEntity;
import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModSounds;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Aether Dragon flute.
 * Right-clicking summons the player's bonded mount, or recalls it if already out.
 */
public final class WelvoZoFluteItem extends Item {

    private static final System.Logger LOGGER = System.getLogger(WelvoZoFluteItem.class.getName());

    private static final String DRAGON_UUID_TAG = "DragonUUID";
    private static final String DRAGON_HEALTH_TAG = "DragonHealth";
    /**
     * Measured in blocks and compared against distanceToSqr after squaring, so 64 becomes 4096.
     */
    private static final double RECALL_RANGE = 64;

    public WelvoZoFluteItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports SUCCESS; all reading and writing of state happens on the server.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }

        CompoundTag flute = readData(stack);
        TamedWelvoZoEntity existing = null;
        // The dragon may be in another dimension, so every level is searched. If the entity is
        // missing or dead, existing stays null and control falls through to summoning.
        Optional<UUID> storedUuid = flute.read(DRAGON_UUID_TAG, UUIDUtil.CODEC);
        if (storedUuid.isPresent()) {
            for (ServerLevel candidateLevel : serverLevel.getServer().getAllLevels()) {
                Entity candidate = candidateLevel.getEntity(storedUuid.get());
                if (candidate instanceof TamedWelvoZoEntity dragon && dragon.isAlive()) {
                    existing = dragon;
                    break;
                }
            }
        }

        if (existing != null) {
            // A recall needs the dragon in the player's own level and within 64 blocks. The level
            // check comes first because a distance between entities in different dimensions means
            // nothing.
            if (existing.level() != level || existing.distanceToSqr(player) > RECALL_RANGE * RECALL_RANGE) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.aether_dragon.flute.too_far").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }

            // Health is saved and the UUID cleared before the entity is discarded, so the next
            // summon restores this health. Riders are ejected first so that no one is left on a
            // removed entity.
            flute.putFloat(DRAGON_HEALTH_TAG, existing.getHealth());
            flute.remove(DRAGON_UUID_TAG);
            writeData(stack, flute);
            serverLevel.sendParticles(ParticleTypes.CLOUD, existing.getX(), existing.getY() + 2, existing.getZ(),
                    40, 2.5, 1.5, 2.5, 0.05);
            existing.ejectPassengers();
            existing.discard();
            level.playSound(null, player.blockPosition(), SoundEvents.ENDER_EYE_DEATH,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
            serverPlayer.sendOverlayMessage(Component.translatable("message.aether_dragon.flute.recalled").withStyle(ChatFormatting.AQUA));
            // 20 ticks is one second at the normal tick rate; the same cooldown follows a summon.
            player.getCooldowns().addCooldown(stack, 20);
            LOGGER.log(System.Logger.Level.DEBUG, "Aether Dragon flute recalled mount for {0}", player.getName().getString());
            return InteractionResult.SUCCESS;
        }

        // The respawn time is stored on the player rather than the flute. It is compared with
        // overworld game time, so it counts the same in any dimension.
        CompoundTag persisted = TamedWelvoZoEntity.getPersistedData(serverPlayer);
        long now = serverLevel.getServer().overworld().getGameTime();
        long respawnAt = persisted.getLongOr(TamedWelvoZoEntity.RESPAWN_TAG, 0);
        if (respawnAt > now) {
            long ticksLeft = respawnAt - now;
            // Rounds up to whole seconds. For example, 21 ticks left gives (21+19)/20 = 2, and 20
            // ticks gives 1.
            long secondsLeft = (ticksLeft + 19) / 20;
            serverPlayer.sendOverlayMessage(Component.translatable("message.aether_dragon.flute.recovering", secondsLeft)
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // A nonzero timer that has already passed is cleared together with any stored health, so
        // this summon keeps the new entity's default health.
        if (respawnAt != 0) {
            persisted.remove(TamedWelvoZoEntity.RESPAWN_TAG);
            flute.remove(DRAGON_HEALTH_TAG);
            writeData(stack, flute);
        }

        TamedWelvoZoEntity dragon = ModEntities.TAMED_DRAGON.get().create(serverLevel, EntitySpawnReason.MOB_SUMMONED);
        if (dragon == null) return InteractionResult.FAIL;
        // The spawn point is 4 blocks ahead along the player's yaw only, with pitch 0, so it stays
        // level with the player's feet.
        Vec3 spawn = player.position().add(Vec3.directionFromRotation(0, player.getYRot()).scale(4));
        dragon.snapTo(spawn.x, spawn.y, spawn.z, player.getYRot(), 0);
        // If the spot is blocked, up to 6 more spots, 1 to 6 blocks higher, are tried. The check
        // after the loop catches the case where the last spot still collides.
        for (int i = 0; i < 6 && !serverLevel.noCollision(dragon); i++) {
            dragon.snapTo(spawn.x, spawn.y + i + 1, spawn.z, player.getYRot(), 0);
        }
        if (!serverLevel.noCollision(dragon)) {
            serverPlayer.sendOverlayMessage(Component.translatable("message.aether_dragon.flute.no_space").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        // A new token is made for each summon and overwrites the one stored on the player.
        long authToken = serverLevel.getRandom().nextLong();
        dragon.bindOwner(serverPlayer, authToken);
        Optional<Float> storedHealth = flute.getFloat(DRAGON_HEALTH_TAG);
        if (storedHealth.isPresent()) {
            // Stored health is clamped between 1 and max health. For example, a stored 0.4 becomes
            // 1, and a stored 300 with a max of 200 becomes 200.
            dragon.setHealth(Math.max(1.0f, Math.min(storedHealth.get(), dragon.getMaxHealth())));
        }
        persisted.putLong(TamedWelvoZoEntity.TOKEN_TAG, authToken);
        serverLevel.addFreshEntity(dragon);
        // The UUID is written only after the entity is added. Stored health is dropped because the
        // live dragon now carries it.
        flute.store(DRAGON_UUID_TAG, UUIDUtil.CODEC, dragon.getUUID());
        flute.remove(DRAGON_HEALTH_TAG);
        writeData(stack, flute);

        serverLevel.sendParticles(ParticleTypes.CLOUD, dragon.getX(), dragon.getY() + 2, dragon.getZ(),
                40, 2.5, 1.5, 2.5, 0.05);
        level.playSound(null, dragon.blockPosition(), ModSounds.ALL.get("drw").get(),
                SoundSource.NEUTRAL, 1.5f, 1.0f);
        serverPlayer.sendOverlayMessage(Component.translatable("message.aether_dragon.flute.summoned").withStyle(ChatFormatting.AQUA));
        player.getCooldowns().addCooldown(stack, 20);
        LOGGER.log(System.Logger.Level.DEBUG, "Aether Dragon flute summoned mount {0} for {1}",
                dragon.getUUID(), player.getName().getString());
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns a copy, so edits reach the stack only through writeData.
     */
    private static CompoundTag readData(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void writeData(ItemStack stack, CompoundTag data) {
        // An empty tag removes the component instead of storing an empty one.
        if (data.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
        else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The enchantment glint is always shown, whatever the stack's data.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> builder, TooltipFlag flag) {
        CompoundTag flute = readData(stack);
        if (flute.read(DRAGON_UUID_TAG, UUIDUtil.CODEC).isPresent()) {
            builder.accept(Component.translatable("tooltip.aether_dragon.flute.summoned").withStyle(ChatFormatting.GOLD));
        } else {
            builder.accept(Component.translatable("tooltip.aether_dragon.flute.resting").withStyle(ChatFormatting.AQUA));
            // Health appears only while the flute is stored and is formatted with no decimals, so
            // 17.6 shows as 18.
            flute.getFloat(DRAGON_HEALTH_TAG).ifPresent(health -> builder.accept(
                    Component.translatable("tooltip.aether_dragon.flute.health", String.format("%.0f", health))
                            .withStyle(ChatFormatting.GRAY)));
        }
        builder.accept(Component.translatable("tooltip.aether_dragon.flute.usage").withStyle(ChatFormatting.GRAY));
        builder.accept(Component.translatable("tooltip.aether_dragon.flute.controls").withStyle(ChatFormatting.DARK_GRAY));
    }
}
