package net.neoforged.neoforge.client.extensions.common;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/** Stand-in for NeoForge's ClientExtensionsManager: the client extensions registered for each item. */
final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new LinkedHashMap<>();

    private ClientExtensionsManager() {
    }
}
