package com.welvozo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.StandInHost;

/** Boots the mod in the stand-in host for one test class (each runs in its own JVM). */
public final class TestHost {
    private TestHost() {
    }

    /** Boots on the client dist with the given config file text (null for none) and other loaded mods. */
    public static StandInHost boot(String config, String... otherMods) {
        try {
            // Each boot gets its own fresh temp directory, so a config file written for one test
            // class never reaches another class's run.
            Path runDir = Files.createTempDirectory("aether_dragon-run");
            // With null no config directory is created at all, so the run has no config file.
            if (config != null) {
                Files.createDirectories(runDir.resolve("config"));
                // The file name is the mod id plus "-common.toml", placed under the run
                // directory's config folder.
                Files.writeString(runDir.resolve("config").resolve(WelvoZo.MOD_ID + "-common.toml"), config);
            }
            return StandInHost.boot(WelvoZo.class, Dist.CLIENT, runDir, otherMods);
        } catch (IOException e) {
            // Rethrown unchecked so callers such as @BeforeAll methods need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /** Removes every entity of the overworld, so the next case starts from the bare world. */
    public static void clearEntities(StandInHost host) {
        host.overworld().getAllEntities().forEach(Entity::discard);
        // One tick so the discards are processed before the next case looks at the level.
        host.tick(1);
    }

    /** Saves an entity as the game does, then loads it back into a new one of the same type. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T saveAndReload(T entity, ServerLevel level) {
        TagValueOutput out = TagValueOutput.createWithoutContext();
        entity.saveWithoutId(out);
        CompoundTag saved = out.buildResult();
        // The saved tag carries the entity's UUID, so the original is discarded first to keep only
        // one entity with it in the level.
        entity.discard();
        // The cast holds because the type of a T creates a T; LOAD is the reason the game uses for
        // entities read from save data.
        T loaded = ((EntityType<T>) entity.getType()).create(level, EntitySpawnReason.LOAD);
        loaded.load(TagValueInput.create(saved));
        level.addFreshEntity(loaded);
        return loaded;
    }

    /** A stone floor whose top is at y = 64, from -radius to radius around the origin. */
    public static void floor(Level level, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Blocks go at y = 63 so their top is at 64. Flag 3 notifies neighbours and sends
                // the change to clients. A radius of 40 gives an 81 by 81 square.
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }
}
