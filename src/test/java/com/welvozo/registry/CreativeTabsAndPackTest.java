/*
 * Builds the mod's own creative tab and lists the packs found through the host, which is booted
 * once with the extra mod id aether_ii.
 */
package com.welvozo.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvozo.TestHost;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.StandInHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 3 and 4 without the main mod: the mod's own tab, and the data pack offered beside Aether II. */
class CreativeTabsAndPackTest {
    private static StandInHost host;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(null, "aether_ii");
    }

    @Test
    void ownTabListsEveryItemInRegistrationOrderAndMainModTabsGetNothing() {
        ResourceKey<net.minecraft.world.item.CreativeModeTab> key = ModCreativeTabs.DRAGON_TAB.getKey();
        // The tab object is passed along with its key, unlike the main mod's tab key below, which
        // is passed with null.
        List<ItemStack> contents = host.buildTabContents(key, ModCreativeTabs.DRAGON_TAB.get());
        // Items appear in the order ModItems.ALL holds them, one stack per item.
        assertEquals(ModItems.ALL.values().stream().map(holder -> holder.get()).toList(),
                contents.stream().map(ItemStack::getItem).toList());
        assertEquals(ModItems.ALL.get("welvozo_spawn_egg").get(), ModCreativeTabs.DRAGON_TAB.get().getIconItem().getItem());
        ResourceKey<net.minecraft.world.item.CreativeModeTab> mainTab = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                Identifier.fromNamespaceAndPath("aether_bedrock_mobs_reborn", "aetherboss"));
        // A tab key under the main mod's namespace yields nothing here.
        assertTrue(host.buildTabContents(mainTab, null).isEmpty());
    }

    @Test
    void dataPackIsOfferedForServerDataOnlyWhileAetherTwoIsLoaded() {
        List<Pack> packs = host.findPacks(PackType.SERVER_DATA);
        assertEquals(1, packs.size());
        // There is exactly one server-data pack, the aether_world folder under this mod, placed at
        // the top and required.
        assertEquals("mod/aether_dragon:datapacks/aether_world", packs.get(0).id());
        assertTrue(packs.get(0).metadata().contains("pack_format"));
        assertEquals(Pack.Position.TOP, packs.get(0).position());
        assertTrue(packs.get(0).required());
        assertTrue(host.findPacks(PackType.CLIENT_RESOURCES).isEmpty());

        // Marking only aether_dragon as loaded drops aether_ii, so the next search finds no pack.
        ModList.get().setLoaded(Set.of("aether_dragon"));
        assertTrue(host.findPacks(PackType.SERVER_DATA).isEmpty());
    }
}
