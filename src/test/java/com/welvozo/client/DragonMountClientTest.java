/*
 * Sets up a server-side owner once: the owner uses the flute to summon a tamed dragon and then
 * interacts with it empty-handed. Before each case a fresh ClientLevel is built, with a
 * LocalPlayer that shares the owner's UUID and rides a client copy of the dragon. The cases drive
 * the client by pressing key mappings and calling StandInClient.tick. They then read the dragon's
 * movement, the payloads recorded by the client connection, the HUD text drawn by renderGui, and
 * the attack input event. Inside the cases the server dragon is only read, to see the laser state
 * set by the payloads. After each case every pressed key is released and the client leaves the
 * world.
 */
package com.welvozo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvozo.DragonCombatConfig;
import com.welvozo.TestHost;
import com.welvozo.entity.TamedWelvoZoEntity;
import com.welvozo.network.DragonMountNetwork;
import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.StandInClient;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.StandInHost;
import net.neoforged.neoforge.client.event.InputEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 10, 11 and 13 on the client: riding controls, the laser key and the HUD hint. */
class DragonMountClientTest {
    private static StandInHost host;
    /**
     * Built once in boot and shared by every case. The owner's UUID links each client LocalPlayer
     * to this server player.
     */
    private static ServerPlayer owner;
    private static TamedWelvoZoEntity serverDragon;
    /**
     * Rebuilt by joinClient before each case, so no case sees another case's client entities.
     */
    private LocalPlayer player;
    private TamedWelvoZoEntity dragon;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(null);
        ServerLevel level = host.overworld();
        TestHost.floor(level, 40);
        owner = host.addPlayer("Rider", 0.5, 64, 0.5);
        ItemStack flute = new ItemStack(ModItems.ALL.get("aether_dragon_flute").get());
        owner.setItemInHand(InteractionHand.MAIN_HAND, flute);
        // Using the flute in the server level is what brings the tamed dragon into the world. The
        // stream below takes the first TamedWelvoZoEntity and throws if none appeared.
        owner.gameMode.useItem(owner, level, flute, InteractionHand.MAIN_HAND);
        serverDragon = (TamedWelvoZoEntity) level.getAllEntities().stream().filter(TamedWelvoZoEntity.class::isInstance).findFirst().orElseThrow();
        // The hand is emptied first, so the interaction below is made empty-handed and not with
        // the flute.
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        owner.interactOn(serverDragon, InteractionHand.MAIN_HAND);
    }

    /** The client's copies of the rider and the dragon, as the server would send them. */
    @BeforeEach
    void joinClient() {
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        TestHost.floor(level, 40);
        player = new LocalPlayer(level, owner.getUUID(), "Rider");
        // The LOAD reason builds the entity as if it were read from a save. It is placed at z 4.5,
        // four blocks ahead of the owner's spot at z 0.5.
        dragon = ModEntities.TAMED_DRAGON.get().create(level, EntitySpawnReason.LOAD);
        dragon.snapTo(0.5, 64, 4.5, 0, 0);
        level.addFreshEntity(dragon);
        StandInClient.joinWorld(level, player);
        // Riding is set up on the client copies only; the server-side state from boot is not
        // changed here.
        player.startRiding(dragon);
    }

    @AfterEach
    void leave() {
        // The cases hold jump, sprint or attack. One tick with all of them released lets the
        // client act on the releases before it leaves the world.
        Minecraft options = Minecraft.getInstance();
        options.options.keyJump.setDown(false);
        options.options.keySprint.setDown(false);
        options.options.keyAttack.setDown(false);
        StandInClient.tick();
        StandInClient.leaveWorld();
    }

    @Test
    void onTheGroundTheRiderWalksAtTheWalkSpeedAndTheJumpKeyTakesOff() {
        // zza is the forward input. Thirty ticks give the step time to settle under ground
        // friction before it is measured.
        player.zza = 1.0F;
        for (int i = 0; i < 30; i++) {
            StandInClient.tick();
        }
        // zo is the z from the tick before, so this is the length of the last tick's forward step.
        double step = dragon.getZ() - dragon.zo;
        // With ground friction 0.546 each tick's step settles at the walk speed / (1 - 0.546).
        assertEquals(DragonCombatConfig.MOUNT_WALK_SPEED.get() / 0.454, step, 0.005);
        // The dragon stays on the floor top at 64, so forward input alone never lifts it.
        assertEquals(64.0, dragon.getY(), 1.0E-6);

        Minecraft.getInstance().options.keyJump.setDown(true);
        for (int i = 0; i < 20; i++) {
            StandInClient.tick();
        }
        double high = dragon.getY();
        // Twenty ticks with jump held must climb more than six blocks above the floor.
        assertTrue(high > 70.0, "climbed to " + high);
        Minecraft.getInstance().options.keyJump.setDown(false);
        // The case expects the dragon to lose height while sprint is held and jump is up.
        Minecraft.getInstance().options.keySprint.setDown(true);
        // Flight blends 15% a tick toward the wanted motion, so the climb runs on for a few ticks.
        for (int i = 0; i < 15; i++) {
            StandInClient.tick();
        }
        assertTrue(dragon.getY() < high);
    }

    @Test
    void holdingAttackWhileRidingSendsTheLaserOnceAndReleasingStopsIt() {
        StandInClient.tick();
        // One tick with attack up records no payloads, so joining and riding alone send nothing.
        assertTrue(Minecraft.getInstance().getConnection().sentPayloads().isEmpty());
        Minecraft.getInstance().options.keyAttack.setDown(true);
        StandInClient.tick();
        StandInClient.tick();
        // Two ticks with attack held still record a single LaserPayload(true), so the payload is
        // sent when the key changes, not on every tick.
        assertEquals(List.of(new DragonMountNetwork.LaserPayload(true)), Minecraft.getInstance().getConnection().sentPayloads());
        // The server dragon's laser turns on, so the recorded payload also reaches the server.
        assertTrue(serverDragon.isLaserActive());
        Minecraft.getInstance().options.keyAttack.setDown(false);
        StandInClient.tick();
        // The list keeps both payloads in order; releasing the key adds exactly one false payload.
        assertEquals(List.of(new DragonMountNetwork.LaserPayload(true), new DragonMountNetwork.LaserPayload(false)),
                Minecraft.getInstance().getConnection().sentPayloads());
        assertFalse(serverDragon.isLaserActive());
    }

    @Test
    void theHintShowsForAHundredTicksFadingAtTheEndAndNotWithTheGuiHidden() {
        StandInClient.tick();
        List<GuiGraphicsExtractor.DrawnText> shown = StandInClient.renderGui(320, 240, 0.0F).texts();
        // The first drawn text's getString gives the translation key itself. Alpha 255 is full
        // opacity.
        assertEquals("hud.aether_dragon.mount.hint", shown.get(0).text().getString());
        assertEquals(255, shown.get(0).alpha());
        Minecraft.getInstance().options.hideGui = true;
        // With hideGui set, nothing at all is drawn, not even a faded hint.
        assertTrue(StandInClient.renderGui(320, 240, 0.0F).texts().isEmpty());
        Minecraft.getInstance().options.hideGui = false;
        for (int i = 0; i < 89; i++) {
            StandInClient.tick();
        }
        // After 1 + 89 = 90 ticks, 10 of the 100 ticks remain, and the fade covers the last 20.
        // That gives alpha round(10 / 20 * 255) = round(127.5) = 128.
        assertEquals(Math.round(10 / 20.0F * 255.0F), StandInClient.renderGui(320, 240, 0.0F).texts().get(0).alpha());
        for (int i = 0; i < 10; i++) {
            StandInClient.tick();
        }
        // Ten more ticks reach tick 100, and the hint is no longer drawn.
        assertTrue(StandInClient.renderGui(320, 240, 0.0F).texts().isEmpty());
    }

    @Test
    void theAttackKeyNeitherSwingsNorAttacksWhileRiding() {
        InputEvent.InteractionKeyMappingTriggered riding = StandInClient.pressAttack();
        // While riding, the attack press event is cancelled and the hand does not swing.
        assertTrue(riding.isCanceled());
        assertFalse(riding.shouldSwingHand());
        player.stopRiding();
        InputEvent.InteractionKeyMappingTriggered walking = StandInClient.pressAttack();
        // After dismounting, the same press goes through and swings, so only riding decides
        // whether the event is cancelled.
        assertFalse(walking.isCanceled());
        assertTrue(walking.shouldSwingHand());
    }
}
