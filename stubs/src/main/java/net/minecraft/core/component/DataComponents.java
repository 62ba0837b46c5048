package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

/** Stand-in for the game's DataComponents: the item data kinds the mod reads and writes. */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");

    private DataComponents() {
    }
}
