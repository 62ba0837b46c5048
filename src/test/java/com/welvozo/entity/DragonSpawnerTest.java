/*
 * Checks the dragonspawner block on a shared floor. A player it finds on its 20-tick scan, or a
 * main-hand click, turns the block into air and spawns one RebornMobEntity ten blocks above the
 * block's centre. The scan test also finds a zero-radius explosion that touches no blocks.
 * Spectators, players too far from the block and off-hand clicks leave the block in place.
 */
package com.welvozo.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvozo.TestHost;
import com.welvozo.block.SpecialSpawnerBlock;
import com.welvozo.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.StandInHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 5: the dragon spawner reacts to a nearby player or a main-hand click. */
class DragonSpawnerTest {
    private static final BlockPos SPAWNER = new BlockPos(5, 64, 0);
    private static StandInHost host;
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(null);
        level = host.overworld();
        TestHost.floor(level, 20);
    }

    @AfterEach
    void clear() {
        TestHost.clearEntities(host);
    }

    private static void placeSpawner() {
        // Flag 3 notifies neighbours and sends the change to clients, as a normal block placement
        // would.
        level.setBlock(SPAWNER, ModBlocks.ALL.get("dragonspawner").get().defaultBlockState(), 3);
    }

    private static List<RebornMobEntity> dragons() {
        // Counts only RebornMobEntity instances, so the test players in the level are left out.
        return level.getAllEntities().stream().filter(RebornMobEntity.class::isInstance).map(RebornMobEntity.class::cast).toList();
    }

    @Test
    void nearbyPlayerSpawnsDragonTenBlocksAboveOnTheNextScan() {
        placeSpawner();
        host.addPlayer("Near", 0.5, 64, 0.5);
        // The player stands about 5 blocks from the block's centre; 19 ticks pass with the block
        // intact, and the scan on the 20th fires.
        host.tick(19);
        assertInstanceOf(SpecialSpawnerBlock.class, level.getBlockState(SPAWNER).getBlock());
        host.tick(1);
        assertTrue(level.getBlockState(SPAWNER).isAir());
        List<RebornMobEntity> dragons = dragons();
        assertEquals(1, dragons.size());
        // x and z are the block's centre, 5.5 and 0.5; y is 64 + 10.
        assertEquals(new Vec3(5.5, 74, 0.5), dragons.get(0).position());
        Level.Explosion explosion = level.explosions().get(level.explosions().size() - 1);
        assertEquals(0.0F, explosion.radius());
        assertEquals(Level.ExplosionInteraction.NONE, explosion.interaction());
    }

    @Test
    void spectatorOrFarPlayerLeavesTheSpawnerAlone() {
        placeSpawner();
        ServerPlayer spectator = host.addPlayer("Spectator", 0.5, 64, 0.5);
        spectator.setGameMode(GameType.SPECTATOR);
        // Inside the 17-block cube each player scans, but 9.9 blocks from the spawner's centre.
        host.addPlayer("Far", -1.5, 64, 7.5);
        // The test runs 60 ticks, well past the 20 at which a near player sets the spawner off.
        host.tick(60);
        assertInstanceOf(SpecialSpawnerBlock.class, level.getBlockState(SPAWNER).getBlock());
        assertTrue(dragons().isEmpty());
    }

    @Test
    void onlyAMainHandClickSpawns() {
        placeSpawner();
        // The clicker stands about 18 blocks away, 10 in x and 15 in z, outside the cube a scan
        // covers, so only the click can clear the block.
        ServerPlayer player = host.addPlayer("Clicker", 15.5, 64, 15.5);
        BlockHitResult hit = new BlockHitResult(SPAWNER.getCenter(), Direction.UP, SPAWNER, false);
        // The off-hand click passes and leaves the block; the main-hand click then succeeds at
        // once, with no tick needed.
        assertEquals(InteractionResult.PASS, player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.OFF_HAND, hit));
        assertFalse(level.getBlockState(SPAWNER).isAir());
        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit));
        assertTrue(level.getBlockState(SPAWNER).isAir());
        assertEquals(1, dragons().size());
    }
}
