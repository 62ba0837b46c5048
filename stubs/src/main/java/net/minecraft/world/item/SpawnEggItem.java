package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

/** Stand-in for the game's SpawnEggItem: an item naming the entity type it spawns. */
public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }

    /**
     * Ignores the stack, where the game's reads its entity data first.
     */
    public EntityType<?> getType(ItemStack stack) {
        return getSpawnEggType();
    }
}
