/*
 * Creates the mod's items: a block item for every block in ModBlocks.ALL under the same id, then
 * three armor pieces, a flute and a spawn egg, each stored by id in ALL. Reading ModBlocks.ALL
 * forces that class to initialize first, so its map is filled before the loop runs; the suppliers
 * themselves run later, during item registration.
 */
package com.welvozo.registry;

import com.welvozo.item.WelvoZoFluteItem;
import com.welvozo.item.ShadayArmorItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "aether_dragon");
    public static final Map<String, DeferredHolder<Item, Item>> ALL = new LinkedHashMap<>();

    static {
        for (Map.Entry<String, DeferredHolder<Block, Block>> entry : ModBlocks.ALL.entrySet()) {
            // The block is fetched inside the supplier rather than at loop time, because the block
            // holder has no value until block registration has run.
            ALL.put(entry.getKey(), ITEMS.register(entry.getKey(), () -> new BlockItem(entry.getValue().get(), new Item.Properties().setId(itemKey(entry.getKey())))));
        }
        ALL.put("shaday_helmet", ITEMS.register("shaday_helmet", () -> new ShadayArmorItem(ArmorType.HELMET, new Item.Properties().setId(itemKey("shaday_helmet")))));
        ALL.put("shaday_chestplate", ITEMS.register("shaday_chestplate", () -> new ShadayArmorItem(ArmorType.CHESTPLATE, new Item.Properties().setId(itemKey("shaday_chestplate")))));
        ALL.put("shaday_leggings", ITEMS.register("shaday_leggings", () -> new ShadayArmorItem(ArmorType.LEGGINGS, new Item.Properties().setId(itemKey("shaday_leggings")))));
        ALL.put("aether_dragon_flute", ITEMS.register("aether_dragon_flute", () -> new WelvoZoFluteItem(new Item.Properties().setId(itemKey("aether_dragon_flute")))));
        // The spawn egg reads ModEntities.MOBS at item creation, so an "welvozo" entry must
        // exist there or get() fails.
        ALL.put("welvozo_spawn_egg", ITEMS.register("welvozo_spawn_egg", () -> new SpawnEggItem(new Item.Properties().setId(itemKey("welvozo_spawn_egg")).spawnEgg(ModEntities.MOBS.get("welvozo").get()))));
    }

    /**
     * Every item's properties get this key so it matches the name passed to register in the
     * aether_dragon namespace.
     */
    private static ResourceKey<Item> itemKey(String id) {
        return ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("aether_dragon", id));
    }

    private ModItems() {}
}
