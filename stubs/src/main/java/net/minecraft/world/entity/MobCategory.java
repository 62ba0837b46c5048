package net.minecraft.world.entity;

/** Stand-in for the game's MobCategory. */
public enum MobCategory {
    /**
     * Only four categories here; the game also has water and axolotl ones.
     */
    MONSTER, CREATURE, AMBIENT, MISC
}
