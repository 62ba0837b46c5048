package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's RegisterClientExtensionsEvent: gives items their client extensions, once each. */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    /**
     * A call with no items does nothing here, while NeoForge rejects it.
     */
    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            if (ClientExtensionsManager.ITEMS.containsKey(item)) {
                throw new IllegalStateException("Duplicate client extensions registration for item " + item);
            }
            ClientExtensionsManager.ITEMS.put(item, extensions);
        }
    }
}
