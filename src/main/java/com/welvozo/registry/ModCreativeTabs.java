/*
 * Puts the mod's items into the creative menu in one of two ways, chosen by whether
 * aether_bedrock_mobs_reborn is loaded: without it a dedicated tab is registered, otherwise
 * DRAGON_TAB stays null and the items are added to that mod's boss tabs through a tab-contents
 * event. register must be called with the mod event bus for either path to take effect.
 */
package com.welvozo.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private static final String MAIN_MOD_ID = "aether_bedrock_mobs_reborn";

    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "aether_dragon");
    public static DeferredHolder<CreativeModeTab, CreativeModeTab> DRAGON_TAB;

    static {
        if (!ModList.get().isLoaded(MAIN_MOD_ID)) {
            // The tab lists ModItems.ALL in insertion order, so block items come first, then
            // armor, flute and spawn egg; the icon looks up welvozo_spawn_egg by key.
            DRAGON_TAB = TABS.register("welvozo", () -> CreativeModeTab.builder()
                .title(Component.translatable("item_group.aether_dragon.welvozo"))
                .icon(() -> ModItems.ALL.get("welvozo_spawn_egg").get().getDefaultInstance())
                .displayItems((parameters, output) -> ModItems.ALL.values().stream().map(DeferredHolder::get).map(ItemStack::new).forEach(output::accept))
                .build());
        } else {
            DRAGON_TAB = null;
        }
    }

    private ModCreativeTabs() {}

    public static void register(IEventBus modEventBus) {
        TABS.register(modEventBus);
        modEventBus.addListener(ModCreativeTabs::addDragonItemsToMainTabs);
    }

    private static void addDragonItemsToMainTabs(BuildCreativeModeTabContentsEvent event) {
        if (!ModList.get().isLoaded(MAIN_MOD_ID)) {
            return;
        }

        String path = event.getTabKey().identifier().getPath();
        String namespace = event.getTabKey().identifier().getNamespace();
        if (!MAIN_MOD_ID.equals(namespace) || (!"aetherbossitem".equals(path) && !"aetherboss".equals(path))) {
            return;
        }

        // Splits by item kind: the aetherboss tab receives only block items and aetherbossitem
        // only the rest, so aureatebricks goes to aetherboss and shaday_helmet to aetherbossitem.
        boolean blocks = "aetherboss".equals(path);
        ModItems.ALL.values().stream()
            .map(DeferredHolder::get)
            .filter(item -> (item instanceof BlockItem) == blocks)
            .map(ItemStack::new)
            .forEach(event::accept);
    }
}
