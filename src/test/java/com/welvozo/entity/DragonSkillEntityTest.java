/*
 * Checks the four DragonSkillEntity kinds (thunder, spike, crystal, feather). Each test casts a
 * skill from a dragon parked at y 200, steps the shared host some ticks, and then reads the
 * health, motion, position and liveness of the skill and the players around it. The host and its
 * overworld are booted once for the class, with a floor. Entities are cleared after each test, so
 * each test adds its own players.
 */
package com.welvozo.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvozo.TestHost;
import com.welvozo.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.StandInHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the dragon's ranged skills rest on: when and where each actor hurts, whom, and how much. */
class DragonSkillEntityTest {
    private static StandInHost host;
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(null);
        level = host.overworld();
        TestHost.floor(level, 30);
    }

    @AfterEach
    void clear() {
        // Removing every entity after each test keeps one test's players and leftover skills from
        // being struck by, or counted in, the next.
        TestHost.clearEntities(host);
    }

    /** A dragon far above the arena, beyond its follow range of everyone, to cast from. */
    private static RebornMobEntity caster() {
        RebornMobEntity dragon = ModEntities.MOBS.get("welvozo").get().create(level, EntitySpawnReason.COMMAND);
        dragon.snapTo(0.5, 200, 0.5, 0, 0);
        level.addFreshEntity(dragon);
        host.tick(1);
        return dragon;
    }

    private static DragonSkillEntity cast(RebornMobEntity owner, int kind, Vec3 pos, Vec3 velocity, double groundY, int delay) {
        // Casts with no target; only the feather test calls spawn directly to hand one in.
        return DragonSkillEntity.spawn(level, owner, kind, pos, velocity, groundY, delay, null);
    }

    @Test
    void thunderStrikesOnceAtItsDelayWithinItsRadiusUsingTheOwnersAttackOrItsLaunchAttack() {
        RebornMobEntity owner = caster();
        ServerPlayer near = host.addPlayer("Near", 2.5, 64, 0.5);
        near.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        near.setHealth(100.0F);
        ServerPlayer outside = host.addPlayer("Outside", 3.9, 64, 0.5);
        RebornMobEntity ally = ModEntities.MOBS.get("welvozo").get().create(level, EntitySpawnReason.COMMAND);
        ally.snapTo(0.5, 64, 1.5, 0, 0);
        level.addFreshEntity(ally);
        DragonSkillEntity bolt = cast(owner, DragonSkillEntity.THUNDER, new Vec3(0.5, 64, 0.5), Vec3.ZERO, 64, 0);
        // This is set after the cast but before the strike, so the 24-point hit shows that, while
        // the owner lives, the strike reads the owner's attack when it lands.
        owner.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(20.0);
        // A delay of 0 still leaves 23 quiet ticks, and the bolt hits on the 24th.
        host.tick(23);
        assertEquals(100.0F, near.getHealth());
        host.tick(1);
        // The owner's attack damage now, 20, times the thunder multiplier 1.2.
        assertEquals(100.0F - 24.0F, near.getHealth(), 1.0E-4);
        // Outside stands 3.4 blocks from the centre, against Near's 2.0, so the radius lies
        // between those; the allied dragon 1 block away is spared.
        assertEquals(20.0F, outside.getHealth());
        assertEquals(ally.getMaxHealth(), ally.getHealth());
        // The bolt lingers: it is alive 10 ticks after the strike and gone on the 11th, 35 ticks
        // after casting.
        host.tick(10);
        assertTrue(bolt.isAlive());
        host.tick(1);
        assertFalse(bolt.isAlive());

        ServerPlayer orphaned = host.addPlayer("Orphaned", 20.5, 64, 20.5);
        orphaned.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        orphaned.setHealth(100.0F);
        cast(owner, DragonSkillEntity.THUNDER, new Vec3(20.5, 64, 20.5), Vec3.ZERO, 64, 0);
        // The owner is discarded before the 24-tick strike, so the skill must fall back on what it
        // saved at launch.
        owner.discard();
        host.tick(30);
        // The owner is gone, so the strike uses the attack damage it had at launch: 20 x 1.2.
        assertEquals(100.0F - 24.0F, orphaned.getHealth(), 1.0E-4);
    }

    @Test
    void spikeEruptsAtItsDelayThrowingTargetsUpAndRetractsAfterwards() {
        RebornMobEntity owner = caster();
        ServerPlayer player = host.addPlayer("Spiked", -9.5, 64, -9.5);
        DragonSkillEntity spike = cast(owner, DragonSkillEntity.SPIKE, new Vec3(-9.5, 64, -9.5), Vec3.ZERO, 64, 8);
        host.tick(7);
        assertEquals(20.0F, player.getHealth());
        // Here the delay of 8 is honoured: nothing happens after 7 ticks, and the hit and a 0.45
        // upward throw come on the 8th; hurtMarked flags the new velocity to be sent to the
        // player's client.
        host.tick(1);
        assertEquals(20.0F - 10.0F * 0.9F, player.getHealth(), 1.0E-4);
        assertEquals(0.45, player.getDeltaMovement().y, 1.0E-9);
        assertTrue(player.hurtMarked);
        // The spike is alive 22 ticks after erupting, 30 after casting, and gone on the 31st.
        host.tick(22);
        assertTrue(spike.isAlive());
        host.tick(1);
        assertFalse(spike.isAlive());
    }

    @Test
    void crystalFallsToItsGroundAndShattersThere() {
        RebornMobEntity owner = caster();
        ServerPlayer player = host.addPlayer("Crushed", 13.0, 64, -9.5);
        DragonSkillEntity crystal = cast(owner, DragonSkillEntity.CRYSTAL, new Vec3(10.0, 80, -9.5), Vec3.ZERO, 64, 0);
        // Dropped with no velocity from y 80 to its ground at 64, the crystal survives 15 ticks
        // and shatters on the 16th, hurting a player 3 blocks to the side for 10.
        host.tick(15);
        assertTrue(crystal.isAlive());
        assertEquals(20.0F, player.getHealth());
        host.tick(1);
        assertFalse(crystal.isAlive());
        assertEquals(10.0F, player.getHealth(), 1.0E-4);
        // The last entity event recorded is the crystal's own, with id 1.
        ServerLevel.EntityEvent last = level.entityEvents().get(level.entityEvents().size() - 1);
        assertEquals(crystal, last.entity());
        assertEquals(1, last.id());
    }

    @Test
    void featherBurstsOnAWallInsteadOfHittingWhoStandsBehindIt() {
        RebornMobEntity owner = caster();
        ServerPlayer hidden = host.addPlayer("Hidden", 0.5, 64, 16.5);
        for (int x = -2; x <= 2; x++) {
            for (int y = 64; y <= 67; y++) {
                level.setBlock(new BlockPos(x, y, 13), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // The feather is launched at 1.3 blocks per tick along z toward the hidden player at z
        // 16.5; the stone at z 13 stops it on the wall's near face, z 13.0, well within 10 ticks.
        DragonSkillEntity feather = DragonSkillEntity.spawn(level, owner, DragonSkillEntity.FEATHER, new Vec3(0.5, 65.5, 8.5),
                new Vec3(0, 0, 1.3), 0, 0, hidden);
        host.tick(10);
        assertFalse(feather.isAlive());
        assertEquals(13.0, feather.getZ(), 1.0E-6);
        assertEquals(20.0F, hidden.getHealth());
    }
}
