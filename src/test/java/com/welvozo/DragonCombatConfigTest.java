/*
 * Every test in this class shares one host, booted with a config text in which some values lie
 * outside their ranges and one has the wrong type. The first test reads DragonCombatConfig
 * directly. The others spawn a dragon, tick the host and check its attributes. Dragons from
 * earlier tests stay in the shared overworld.
 */
package com.welvozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvozo.entity.RebornMobEntity;
import com.welvozo.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.fml.StandInHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 2: the common config file reaches the dragon once, and its ranges correct bad values. */
class DragonCombatConfigTest {
    private static StandInHost host;

    @BeforeAll
    static void boot() {
        // The file sets laserRange above its range, respawnSeconds below it, gives walkSpeed a
        // string, and leaves out the breath multiplier.
        host = TestHost.boot("""
                [dragon]
                maxHealth = 800.0
                attackDamage = 12.0
                [dragon.skillMultipliers]
                claw = 2.0
                [mount]
                laserRange = 500.0
                respawnSeconds = -5
                walkSpeed = "fast"
                """);
    }

    private static RebornMobEntity spawnDragon(ServerLevel level) {
        // The dragon is positioned at (0, 80, 0) with no rotation and then added to the level, so
        // later host ticks reach it.
        RebornMobEntity dragon = ModEntities.MOBS.get("welvozo").get().create(level, EntitySpawnReason.COMMAND);
        dragon.snapTo(0, 80, 0, 0, 0);
        level.addFreshEntity(dragon);
        return dragon;
    }

    @Test
    void fileValuesLoadAndOutOfRangeValuesAreClampedToTheirRange() {
        assertTrue(DragonCombatConfig.SPEC.isLoaded());
        assertEquals(800.0, DragonCombatConfig.MAX_HEALTH.get());
        assertEquals(2.0, DragonCombatConfig.CLAW.get());
        // The 500 from the file reads back as 128, and the -5 as 0.
        assertEquals(128.0, DragonCombatConfig.MOUNT_LASER_RANGE.get());
        assertEquals(0, DragonCombatConfig.MOUNT_RESPAWN_SECONDS.get());
        // The string "fast" reads back as 0.35, and BREATH, which is absent from the file, reads
        // 0.5.
        assertEquals(0.35, DragonCombatConfig.MOUNT_WALK_SPEED.get());
        assertEquals(0.5, DragonCombatConfig.BREATH.get());
    }

    @Test
    void dragonAppliesConfigOnceAndKeepsItThroughSaveAndLoad() {
        ServerLevel level = host.overworld();
        RebornMobEntity dragon = spawnDragon(level);
        // Right after spawning, the maximum health is still 600; the config is applied during the
        // first tick, not at creation.
        assertEquals(600.0F, dragon.getMaxHealth());
        host.tick(1);
        assertEquals(800.0F, dragon.getMaxHealth());
        // Current health is raised to the new maximum as well, so the dragon starts at 800 rather
        // than 600 out of 800.
        assertEquals(800.0F, dragon.getHealth());
        assertEquals(12.0, dragon.getAttributeValue(Attributes.ATTACK_DAMAGE));

        // After a save and reload, one more tick must leave both the maximum and the current
        // health at 800.
        RebornMobEntity loaded = TestHost.saveAndReload(dragon, level);
        host.tick(1);
        assertEquals(800.0F, loaded.getMaxHealth());
        assertEquals(800.0F, loaded.getHealth());
    }

    @Test
    void savedFlagStopsTheConfigFromBeingAppliedAgain() {
        ServerLevel level = host.overworld();
        RebornMobEntity dragon = spawnDragon(level);
        host.tick(1);
        // The save comes after a tick, so the tag already holds the flag recording that the config
        // was applied.
        TagValueOutput out = TagValueOutput.createWithoutContext();
        dragon.saveWithoutId(out);
        CompoundTag saved = out.buildResult();
        dragon.discard();
        // A later change of the dragon's own health stays: the saved flag says the config was applied.
        saved.getCompound("attributes").orElseThrow().putDouble("max_health", 600.0);

        // The copy is created with LOAD and loaded from the edited tag before it is added. After a
        // tick it keeps 600 instead of being set to 800.
        RebornMobEntity loaded = ModEntities.MOBS.get("welvozo").get().create(level, EntitySpawnReason.LOAD);
        loaded.load(TagValueInput.create(saved));
        level.addFreshEntity(loaded);
        host.tick(1);
        assertEquals(600.0F, loaded.getMaxHealth());
    }
}
