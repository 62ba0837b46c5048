/*
 * Offers an extra built-in server data pack, read from the mod's datapacks/aether_world resources,
 * but only while server data packs are being discovered and only when the aether_ii mod is loaded;
 * in every other case the handler returns early and the pack is never listed.
 */
package com.welvozo.registry;

import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;

@EventBusSubscriber(modid = "aether_dragon")
public final class AetherWorldgenPack {
    private AetherWorldgenPack() {
    }

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }
        if (!ModList.get().isLoaded("aether_ii")) {
            return;
        }
        // Passing true marks the pack always active, and TOP puts it above other packs so its
        // files win over lower ones with the same path.
        event.addPackFinders(
            Identifier.fromNamespaceAndPath("aether_dragon", "datapacks/aether_world"),
            PackType.SERVER_DATA,
            Component.literal("Aether Dragon - Aether World"),
            PackSource.BUILT_IN,
            true,
            Pack.Position.TOP
        );
        LogUtils.getLogger().info("Aether II detected, Aether Dragon Gold City moved to the Aether dimension");
    }
}
