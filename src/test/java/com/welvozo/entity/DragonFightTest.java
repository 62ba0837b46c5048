/*
 * Boots the mod over a 97 by 97 stone floor. Two listeners on the NeoForge event bus record the
 * kind of each DragonSkillEntity that joins a level and the amount of each incoming damage event
 * on a server player. Each case adds a player, places a dragonspawner four blocks along +x from
 * it, and takes the first RebornMobEntity present after 20 ticks. The fight is then driven with
 * host ticks and direct hurtServer calls. The listeners and the level live for the whole class, so
 * the recorded lists and every entity are cleared after each case.
 */
package com.welvozo.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvozo.TestHost;
import com.welvozo.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.welvozo.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.fml.StandInHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 6 to 8: the dragon's two phases and its death, from the spawner on. */
class DragonFightTest {
    /**
     * Filled by the bus listeners and read by the cases; clear() empties both lists after each
     * case.
     */
    private static final List<Integer> SKILL_KINDS = new ArrayList<>();
    private static final List<Float> PLAYER_DAMAGE = new ArrayList<>();
    private static StandInHost host;
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(null);
        level = host.overworld();
        TestHost.floor(level, 48);
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, event -> {
            if (event.getEntity() instanceof DragonSkillEntity skill) {
                SKILL_KINDS.add(skill.getKind());
            }
        });
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer) {
                PLAYER_DAMAGE.add(event.getAmount());
            }
        });
    }

    @AfterEach
    void clear() {
        TestHost.clearEntities(host);
        SKILL_KINDS.clear();
        PLAYER_DAMAGE.clear();
    }

    /** A sturdy player beside a spawner, and the dragon the spawner releases. */
    private static RebornMobEntity spawnDragonNear(ServerPlayer player) {
        // A max health of 1024, refilled every tick in the long cases, keeps the player alive
        // through the whole fight.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024.0);
        player.setHealth(1024.0F);
        // BlockPos.containing rounds down, so a player at x 0.5 gets the spawner at x 4, sitting
        // on the floor top at y 64.
        level.setBlock(BlockPos.containing(player.getX() + 4, 64, player.getZ()), ModBlocks.ALL.get("dragonspawner").get().defaultBlockState(), 3);
        host.tick(20);
        // Entities are cleared after each case, so the first RebornMobEntity found is the one the
        // spawner released.
        return level.getAllEntities().stream().filter(RebornMobEntity.class::isInstance).map(RebornMobEntity.class::cast).findFirst().orElseThrow();
    }

    @Test
    void phaseOneFliesAroundThePlayerAndCastsSkySkills() {
        ServerPlayer player = host.addPlayer("Sky", 0.5, 64, 0.5);
        RebornMobEntity dragon = spawnDragonNear(player);
        Set<Integer> skills = new HashSet<>();
        double lowest = dragon.getY();
        for (int i = 0; i < 1200; i++) {
            host.tick(1);
            skills.add(dragon.getDragonSkill());
            lowest = Math.min(lowest, dragon.getY());
            // Health is refilled each tick so that accumulated damage never ends the run early.
            player.setHealth(1024.0F);
        }
        assertSame(player, dragon.getTarget());
        assertFalse(dragon.isDragonPhaseTwo());
        assertTrue(dragon.isNoGravity());
        // Over all 1200 ticks the dragon never came within six blocks of the floor top.
        assertTrue(lowest > 70.0, "lowest " + lowest);
        // Every skill id seen in phase one stays at 5 or below.
        assertTrue(skills.stream().allMatch(s -> s <= 5), skills.toString());
        assertTrue(SKILL_KINDS.containsAll(List.of(1, 2, 3)), SKILL_KINDS.toString());
        // Attack damage 10 times the multiplier: breath 0.5, feather 0.6, crystal 1.0, thunder 1.2, gale 0.4.
        assertTrue(Set.of(5.0F, 6.0F, 10.0F, 12.0F, 4.0F).containsAll(PLAYER_DAMAGE), PLAYER_DAMAGE.toString());
        // Without this check, an empty list would pass the containsAll above without proving
        // anything.
        assertFalse(PLAYER_DAMAGE.isEmpty());

        ServerBossEvent bar = player.bossEvents().get(0);
        dragon.hurtServer(level, level.damageSources().playerAttack(player), 60.0F);
        // No tick runs between the hit and this read, so the bar's progress is updated during
        // hurtServer itself.
        assertEquals(dragon.getHealth() / dragon.getMaxHealth(), bar.getProgress(), 1.0E-6);
        assertTrue(bar.getProgress() < 1.0F);
    }

    @Test
    void lethalHitInPhaseOneStartsTheTransitionDownToTheGroundThenGroundCombat() {
        ServerPlayer player = host.addPlayer("Ground", 0.5, 64, 0.5);
        RebornMobEntity dragon = spawnDragonNear(player);
        host.tick(5);
        assertTrue(dragon.hurtServer(level, level.damageSources().playerAttack(player), 10000.0F));
        assertTrue(dragon.isAlive());
        assertTrue(dragon.isDragonPhaseTwo());
        assertTrue(dragon.isDragonTransitioning());
        // The hit is reported as taken, yet the dragon is left alive at 300 health, in phase two
        // and transitioning.
        assertEquals(300.0F, dragon.getHealth());
        assertTrue(dragon.isNoGravity());
        // During the transition a player attack returns false and leaves the health unchanged.
        assertFalse(dragon.hurtServer(level, level.damageSources().playerAttack(player), 50.0F));
        assertEquals(300.0F, dragon.getHealth());
        // Only damage that bypasses invulnerability gets through the transition.
        assertTrue(dragon.hurtServer(level, level.damageSources().genericKill(), 1.0F));
        assertTrue(dragon.getHealth() < 300.0F);
        double startY = dragon.getY();
        host.tick(70);
        // After 70 ticks the dragon has dropped below its start but has not yet reached the floor.
        assertTrue(dragon.getY() < startY && dragon.getY() > 64.0, "mid-dive at " + dragon.getY());
        // 215 ticks of transition, then a tick for gravity to return and one to land.
        host.tick(147);
        // That makes 70 + 147 = 217 ticks since the hit, the 215 of transition plus the two named
        // above.
        assertFalse(dragon.isDragonTransitioning());
        assertEquals(64.0, dragon.getY(), 1.0E-6);
        assertTrue(dragon.onGround());
        assertFalse(dragon.isNoGravity());

        Set<Integer> skills = new HashSet<>();
        for (int i = 0; i < 2400; i++) {
            host.tick(1);
            skills.add(dragon.getDragonSkill());
            player.setHealth(1024.0F);
        }
        // Skill 0 is dropped before the check, so only ground skills from 6 to 14 count, and at
        // least two distinct ones must appear.
        skills.remove(0);
        assertTrue(skills.size() >= 2 && skills.stream().allMatch(s -> s >= 6 && s <= 14), skills.toString());
        assertEquals(64.0, dragon.getY(), 1.0E-6);
    }

    @Test
    void droppingToHalfHealthStartsPhaseTwoOnTheNextTick() {
        ServerPlayer player = host.addPlayer("Half", 0.5, 64, 0.5);
        RebornMobEntity dragon = spawnDragonNear(player);
        dragon.hurtServer(level, level.damageSources().playerAttack(player), 305.0F);
        assertTrue(dragon.getHealth() < 300.0F);
        assertFalse(dragon.isDragonPhaseTwo());
        host.tick(1);
        assertTrue(dragon.isDragonPhaseTwo());
        // A 305 hit drops health below 300 without the lethal path. Phase two starts on the next
        // tick, which sets health back to 300.
        assertEquals(300.0F, dragon.getHealth());
    }

    @Test
    void deathInPhaseTwoDropsTheRewardsAndASavedDragonKeepsItsPhase() {
        // The player starts 30 blocks out on both axes, far from the origin.
        ServerPlayer player = host.addPlayer("Victor", 30.5, 64, 30.5);
        RebornMobEntity dragon = spawnDragonNear(player);
        dragon.hurtServer(level, level.damageSources().playerAttack(player), 10000.0F);
        // The 216 ticks outlast the 215-tick transition, so the dragon is saved in a settled phase
        // two.
        host.tick(216);
        RebornMobEntity loaded = TestHost.saveAndReload(dragon, level);
        assertTrue(loaded.isDragonPhaseTwo());
        assertFalse(loaded.isDragonTransitioning());
        TagValueOutput out = TagValueOutput.createWithoutContext();
        loaded.saveWithoutId(out);
        // The saved tag holds reborn_dragon_config_applied as true, read with false as the
        // fallback when the key is absent.
        assertTrue(out.buildResult().getBooleanOr("reborn_dragon_config_applied", false));

        loaded.hurtServer(level, level.damageSources().playerAttack(player), 10000.0F);
        assertFalse(loaded.isAlive());
        List<ItemEntity> drops = level.getAllEntities().stream().filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).toList();
        assertEquals(List.of("shaday_helmet", "shaday_chestplate", "shaday_leggings", "aether_dragon_flute"),
                drops.stream().map(drop -> BuiltInRegistries.ITEM.getKey(drop.getItem().getItem()).getPath()).toList());
        // Every drop has a pickup delay of 10.
        assertTrue(drops.stream().allMatch(drop -> drop.getPickUpDelay() == 10));
        assertTrue(level.playedSounds().stream().anyMatch(sound -> sound.sound() == ModSounds.ALL.get("victorymmm").get()));
        Level.Explosion explosion = level.explosions().get(level.explosions().size() - 1);
        assertEquals(0.0F, explosion.radius());
        // The last recorded explosion has radius 0 and interaction NONE, so the death blast breaks
        // no blocks.
        assertSame(Level.ExplosionInteraction.NONE, explosion.interaction());
    }
}
