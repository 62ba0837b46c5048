/*
 * Adds every item in ModItems.ALL to the creative tabs of the aether_bedrock_mobs_reborn mod, but
 * only while that mod is loaded and only when the event is building one of its two tabs. Block
 * items go to the "aetherboss" tab and all other items to "aetherbossitem".
 */
package com.welvozo.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class DragonCreativeTabIntegration {
    private static final String MAIN_MOD_ID = "aether_bedrock_mobs_reborn";
    /**
     * These keys are only compared with the event's tab key and are never registered here.
     */
    private static final ResourceKey<CreativeModeTab> MAIN_ITEM_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath(MAIN_MOD_ID, "aetherbossitem")
    );
    private static final ResourceKey<CreativeModeTab> MAIN_BLOCK_TAB = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath(MAIN_MOD_ID, "aetherboss")
    );

    /**
     * The class has only static members, so it is never instantiated.
     */
    private DragonCreativeTabIntegration() {
    }

    @SubscribeEvent
    public static void addDragonItems(BuildCreativeModeTabContentsEvent event) {
        // When the main mod is absent, the method returns early and no tab receives these items.
        if (!ModList.get().isLoaded(MAIN_MOD_ID)) {
            return;
        }

        ResourceKey<CreativeModeTab> tab = event.getTabKey();
        boolean blocks = tab.equals(MAIN_BLOCK_TAB);
        // Any tab other than the two keys is left untouched.
        if (!blocks && !tab.equals(MAIN_ITEM_TAB)) {
            return;
        }

        // Block items go to the main mod's block tab, all other items to its item tab.
        for (DeferredHolder<Item, Item> entry : ModItems.ALL.values()) {
            Item item = entry.get();
            // Comparing the instanceof test with blocks picks the tab: on the block tab a
            // BlockItem gives true == true and is added, while on the item tab it gives true ==
            // false and is skipped.
            if (item instanceof BlockItem == blocks) {
                event.accept(new ItemStack(item));
            }
        }
    }
}
