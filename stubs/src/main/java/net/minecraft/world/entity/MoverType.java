package net.minecraft.world.entity;

/** Stand-in for the game's MoverType. */
public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
