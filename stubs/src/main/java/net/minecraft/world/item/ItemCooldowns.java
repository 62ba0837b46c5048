/*
 * Keeps each item's end tick; tick() advances and drops ended ones.
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the game's ItemCooldowns: per-item cooldowns counted in player ticks. */
public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void addCooldown(ItemStack stack, int ticks) {
        endTicks.put(stack.getItem(), tickCount + ticks);
    }

    public boolean isOnCooldown(ItemStack stack) {
        return endTicks.getOrDefault(stack.getItem(), 0) > tickCount;
    }

    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
