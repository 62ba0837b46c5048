/*
 * Boots the host once with aether_bedrock_mobs_reborn loaded and reads back the items the host
 * builds into each of that mod's tab keys.
 */
package com.welvozo.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvozo.TestHost;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.StandInHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 3 with the main mod loaded: no own tab, and the items go into the main mod's two tabs. */
class MainModCreativeTabsTest {
    private static StandInHost host;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(null, "aether_bedrock_mobs_reborn");
    }

    private static List<Item> contents(String namespace, String path) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath(namespace, path));
        // Only the key is given, with no tab object, since these tabs belong to the other mod.
        return host.buildTabContents(key, null).stream().map(ItemStack::getItem).toList();
    }

    @Test
    void blockItemsGoToTheBlockTabAndTheRestToTheItemTab() {
        assertNull(ModCreativeTabs.DRAGON_TAB);
        // Besides DRAGON_TAB being null, the creative tab registry is empty, so this mod registers
        // no tab at all.
        assertEquals(0, BuiltInRegistries.CREATIVE_MODE_TAB.size());
        List<Item> blocks = contents("aether_bedrock_mobs_reborn", "aetherboss");
        List<Item> items = contents("aether_bedrock_mobs_reborn", "aetherbossitem");
        // All 18 block items, and nothing else, go to aetherboss; aetherbossitem gets the five
        // others in this order.
        assertEquals(18, blocks.size());
        assertTrue(blocks.stream().allMatch(BlockItem.class::isInstance));
        assertEquals(List.of("shaday_helmet", "shaday_chestplate", "shaday_leggings", "aether_dragon_flute", "welvozo_spawn_egg"),
                items.stream().map(item -> BuiltInRegistries.ITEM.getKey(item).getPath()).toList());
        // The main mod's spawn tab, and an aetherboss key under the minecraft namespace, get
        // nothing, so both namespace and path must match.
        assertTrue(contents("aether_bedrock_mobs_reborn", "aetherbossspawn").isEmpty());
        assertTrue(contents("minecraft", "aetherboss").isEmpty());
    }
}
