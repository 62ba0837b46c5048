/*
 * Boots through StandInHost with the WelvoZo class on the client dist, then reports what got
 * registered before it builds anything, so a failed registration shows up before the world setup
 * can fail on it. The world setup places stone, then the spawner block, then the player. Each loop
 * pass advances the host by exactly one tick, so the report can be taken on whole seconds.
 */
package com.welvozo.example;

import com.welvozo.WelvoZo;
import com.welvozo.entity.RebornMobEntity;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.StandInHost;

/**
 * Boots the mod in the stand-in host as a single-player game, builds a small flat world with one
 * player standing near a dragon spawner, and runs the given number of ticks, printing the state
 * once a second. Arguments: ticks (default 600), run folder holding config/ (default "run").
 */
public final class DragonArenaExample {
    private DragonArenaExample() {
    }

    public static void main(String[] args) {
        // A first argument that is not a number throws NumberFormatException, and zero or a
        // negative count skips the tick loop entirely.
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 600;
        Path runDir = Path.of(args.length > 1 ? args[1] : "run");
        StandInHost host = StandInHost.boot(WelvoZo.class, Dist.CLIENT, runDir);

        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            // Each registry's path is padded to 20 characters, followed by its entry count.
            System.out.printf("registered %-20s %d%n", registry.key().identifier().getPath(), registry.size());
        }
        System.out.println("entity types: " + BuiltInRegistries.ENTITY_TYPE.keySet());

        ServerLevel level = host.overworld();
        // From -24 to 24 inclusive is 49 blocks a side, so 2401 stone blocks at y 63 form the
        // floor the player stands on at y 64. Flag 3 notifies neighbours and clients of each
        // change.
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // orElseThrow fails with NoSuchElementException if no dragonspawner block is registered
        // under the mod's namespace.
        level.setBlock(new BlockPos(4, 64, 0), BuiltInRegistries.BLOCK
                .getOptional(Identifier.fromNamespaceAndPath(WelvoZo.MOD_ID, "dragonspawner")).orElseThrow().defaultBlockState(), 3);
        // At (0.5, 64, 0.5) the player stands at the centre of block (0, 0), about four blocks
        // from the spawner.
        ServerPlayer player = host.addPlayer("Player", 0.5D, 64.0D, 0.5D);

        for (int tick = 1; tick <= ticks; tick++) {
            host.tick(1);
            // At 20 ticks a second, tick 20 prints second 1, so the default 600 ticks gives 30
            // lines.
            if (tick % 20 == 0) {
                // Only the first RebornMobEntity found is reported; with none in the level the
                // line reads "no dragon".
                RebornMobEntity dragon = level.getAllEntities().stream().filter(RebornMobEntity.class::isInstance)
                        .map(RebornMobEntity.class::cast).findFirst().orElse(null);
                System.out.printf("second %3d: %s; player health %.1f%n", tick / 20, dragon == null ? "no dragon"
                        : String.format("dragon health %.1f/%.1f, phase %s, skill %d, at %.1f %.1f %.1f", dragon.getHealth(), dragon.getMaxHealth(),
                                dragon.isDragonPhaseTwo() ? (dragon.isDragonTransitioning() ? "two (transition)" : "two") : "one",
                                dragon.getDragonSkill(), dragon.getX(), dragon.getY(), dragon.getZ()), player.getHealth());
            }
        }
    }
}
