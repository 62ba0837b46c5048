/*
 * Client-side handling for riding a TamedWelvoZoEntity. Each tick it detects mounting, starts a
 * 100-tick hint countdown, and sends a LaserPayload to the server whenever the held-attack state
 * changes. Attack key interactions are cancelled while riding, so the key drives the laser instead
 * of a swing. All state is static and shared with renderHint, and is cleared whenever there is no
 * connection.
 */
package com.welvozo.client;

import com.welvozo.entity.TamedWelvoZoEntity;
import com.welvozo.network.DragonMountNetwork;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class DragonMountClientEvents {
    private static final int HINT_TICKS = 100;
    private static final int HINT_FADE_TICKS = 20;

    private static boolean laserSent;
    private static boolean wasRiding;
    private static int hintTicks;

    private DragonMountClientEvents() {}

    private static boolean isRidingDragon(Minecraft minecraft) {
        return minecraft.player != null
                && minecraft.player.getVehicle() instanceof TamedWelvoZoEntity;
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no connection, the state resets, so the next session starts with the laser off and
        // the hint unarmed.
        if (minecraft.getConnection() == null) {
            laserSent = false;
            wasRiding = false;
            hintTicks = 0;
            return;
        }

        boolean riding = isRidingDragon(minecraft);
        // Only the tick where riding begins arms the countdown. Decrementing on unpaused ticks
        // alone takes 100 unpaused ticks to reach zero.
        if (riding && !wasRiding) hintTicks = HINT_TICKS;
        if (!riding) hintTicks = 0;
        if (hintTicks > 0 && !minecraft.isPaused()) hintTicks--;
        wasRiding = riding;

        boolean firing = riding
                && minecraft.screen == null
                && minecraft.options.keyAttack.isDown();
        // Packets go out only on a change, so holding the key sends one true. Releasing it,
        // opening a screen or dismounting sends one false.
        if (firing != laserSent) {
            laserSent = firing;
            ClientPacketDistributor.sendToServer(new DragonMountNetwork.LaserPayload(firing));
        }
    }

    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (event.isAttack() && isRidingDragon(Minecraft.getInstance())) {
            // Cancelling stops the normal attack, and disabling the swing hides the arm animation.
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    public static void renderHint(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui || hintTicks <= 0 || !isRidingDragon(minecraft)) return;

        // The alpha stays at 1 until the last 20 ticks, then fades with partial-tick smoothing.
        // For example, hintTicks 10 with partial 0.5 gives 9.5/20 = 0.475, a textAlpha of 121. The
        // floor of 8 keeps it from reaching zero.
        float alpha = Math.min(1.0F, (hintTicks - deltaTracker.getGameTimeDeltaPartialTick(false)) / HINT_FADE_TICKS);
        int textAlpha = Math.max(8, Math.round(alpha * 255.0F));
        Options options = minecraft.options;
        Component hint = Component.translatable(
                "hud.aether_dragon.mount.hint",
                options.keySprint.getTranslatedKeyMessage(),
                options.keyShift.getTranslatedKeyMessage(),
                options.keyJump.getTranslatedKeyMessage(),
                options.keyAttack.getTranslatedKeyMessage()
        );
        // The hint sits 10 pixels above the taller of the left and right HUD stacks.
        int hintY = graphics.guiHeight()
                - Math.max(minecraft.gui.leftHeight, minecraft.gui.rightHeight)
                - 10;
        // The text is centred horizontally; the colour puts textAlpha in the top byte over white
        // RGB.
        graphics.text(
                minecraft.font,
                hint,
                (graphics.guiWidth() - minecraft.font.width(hint)) / 2,
                hintY,
                (textAlpha << 24) | 0xFFFFFF,
                true
        );
    }
}
