package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** Stand-in for the game's Frustum: the stand-in has no view volume, so every box is visible. */
public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
