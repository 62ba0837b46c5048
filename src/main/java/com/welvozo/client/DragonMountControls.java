/*
 * Reports the local player's jump key as ascend input and sprint key as descend input.
 */
package com.welvozo.client;

import net.minecraft.client.Minecraft;

public final class DragonMountControls {
    private DragonMountControls() {
    }

    public static boolean isAscending() {
        return Minecraft.getInstance().options.keyJump.isDown();
    }

    public static boolean isDescending() {
        return Minecraft.getInstance().options.keySprint.isDown();
    }
}
