/*
 * Registers the mod's blocks from one list of ids and records every holder by id, picking for each
 * id a spawner, a see-through leaves block or a plain block. Helpers derive the registry key, map
 * color and spawner action from the id string alone.
 */
package com.welvozo.registry;

import com.welvozo.block.AureateLeavesBlock;
import com.welvozo.block.SpecialSpawnerBlock;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "aether_dragon");
    /**
     * Keyed by registry id in array order; ModItems walks this map to create one block item per
     * entry, so an id added here later than that walk gets no item.
     */
    public static final Map<String, DeferredHolder<Block, Block>> ALL = new LinkedHashMap<>();

    static {
        for (String id : new String[]{
            "aureatebluebeam","aureatebluebeambrick","aureatebluehead","aureatebluepillar",
            "aureatebricks","aureatechiseled","aureatecobblestone","aureatekeystone",
            "aureateleaves","aureatepillar","aureatepillarbeam","aureatepillarhead",
            "aureatepillarheadbrick","aureatescript","aureatetilebricks","aureatetiles",
            "aurorastone","dragonspawner"
        }) {
            // The supplier runs only when the registry fires, so the id captured on each pass
            // decides the type then: dragonspawner gets a SpecialSpawnerBlock, aureateleaves gets
            // leaves that skip occlusion and never suffocate or block vision, and every other id
            // becomes a plain block with strength 1.5.
            ALL.put(id, BLOCKS.register(id, () -> isSpecialSpawner(id)
                ? new SpecialSpawnerBlock(getSpawnerAction(id), blockKey(id))
                : id.equals("aureateleaves") || id.equals("labyrinthleaves")
                    ? new AureateLeavesBlock(BlockBehaviour.Properties.of().setId(blockKey(id)).mapColor(mapColor(id)).strength(1.5F).noOcclusion().isSuffocating((state, level, pos) -> false).isViewBlocking((state, level, pos) -> false))
                    : new Block(BlockBehaviour.Properties.of().setId(blockKey(id)).mapColor(mapColor(id)).strength(1.5F))));
        }
    }

    private static ResourceKey<Block> blockKey(String id) {
        return ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("aether_dragon", id));
    }

    /**
     * The first matching rule wins, so order matters: aureatebluebeam contains blue and gets
     * COLOR_BLUE before the aureate rule, aureatebricks falls through to GOLD, and aurorastone
     * matches nothing and gets STONE.
     */
    private static MapColor mapColor(String id) {
        if (id.equals("aureateleaves") || id.equals("labyrinthleaves")) return MapColor.PLANT;
        if (id.contains("blue")) return MapColor.COLOR_BLUE;
        if (id.startsWith("crystalite")) return MapColor.DIAMOND;
        if (id.startsWith("labyrinth")) return id.equals("labyrinthleaves") ? MapColor.PLANT : MapColor.DEEPSLATE;
        if (id.contains("salt")) return MapColor.COLOR_LIGHT_GRAY;
        if (id.equals("deepdirt") || id.equals("deepgrass") || id.equals("grassydeadrock")) return id.equals("deepgrass") ? MapColor.GRASS : MapColor.DIRT;
        if (id.equals("redglazedmosaic")) return MapColor.COLOR_RED;
        if (id.startsWith("aureate") || id.equals("goldcity")) return MapColor.GOLD;
        return MapColor.STONE;
    }

    private static boolean isSpecialSpawner(String id) {
        return id.equals("dragonspawner");
    }

    /**
     * Ignores its argument and returns dragon for any id, so every special spawner receives the
     * same action string.
     */
    private static String getSpawnerAction(String id) {
        return "dragon";
    }

    private ModBlocks() {}
}
