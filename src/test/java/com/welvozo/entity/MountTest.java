/*
 * Drives the aether_dragon_flute and the TamedWelvoZoEntity it summons from the server side. Each
 * test holds a fresh flute stack and uses it. It then reads back the DragonUUID and DragonHealth
 * the flute keeps in its custom data, the owner's persisted data, and the translation key of the
 * owner's latest message. The host is booted once with mount health 250 and a 2-second respawn,
 * and each test places its owner in its own part of the floor. The tests wait 20 ticks between
 * uses of one flute, since a second use at once only passes.
 */
package com.welvozo.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvozo.TestHost;
import com.welvozo.network.DragonMountNetwork;
import com.welvozo.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.StandInHost;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 9 to 12 on the server: the flute, mounting, the laser and the mount's death. */
class MountTest {
    private static StandInHost host;
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        // respawnSeconds = 2 becomes 40 ticks at 20 ticks a second, the wait checked in the
        // dead-mount test.
        host = TestHost.boot("""
                [mount]
                maxHealth = 250.0
                respawnSeconds = 2
                """);
        level = host.overworld();
        TestHost.floor(level, 80);
    }

    @AfterEach
    void clear() {
        TestHost.clearEntities(host);
    }

    private static ItemStack flute() {
        return new ItemStack(ModItems.ALL.get("aether_dragon_flute").get());
    }

    private static InteractionResult use(ServerPlayer player, ItemStack flute) {
        // The same stack goes into the hand and into useItem, so what the use writes into its
        // custom data shows through the test's reference.
        player.setItemInHand(InteractionHand.MAIN_HAND, flute);
        return player.gameMode.useItem(player, level, flute, InteractionHand.MAIN_HAND);
    }

    private static CompoundTag data(ItemStack flute) {
        // An unused flute has no custom data and gives an empty tag; the tag is a copy, so edits
        // must be written back with set, as the health-range test does.
        return flute.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static TamedWelvoZoEntity summoned(ItemStack flute) {
        // orElseThrow fails the test when the flute holds no dragon id.
        UUID id = data(flute).read("DragonUUID", UUIDUtil.CODEC).orElseThrow();
        return (TamedWelvoZoEntity) level.getEntity(id);
    }

    private static String lastMessage(ServerPlayer player) {
        List<ServerPlayer.Message> messages = player.messages();
        // Only the newest message is read, as its translation key.
        return messages.get(messages.size() - 1).text().getContents().key();
    }

    @Test
    void fluteSummonsAheadRecallsKeepingHealthAndWaitsOutItsCooldown() {
        ServerPlayer owner = host.addPlayer("Caller", 0.5, 64, 0.5);
        ItemStack flute = flute();
        assertEquals(InteractionResult.SUCCESS, use(owner, flute));
        TamedWelvoZoEntity dragon = summoned(flute);
        // The dragon appears 4 blocks ahead: with yaw 0 the player faces +z, so from z 0.5 the
        // dragon lands at z 4.5.
        assertTrue(dragon.position().distanceTo(new Vec3(0.5, 64, 4.5)) < 1.0E-5, dragon.position().toString());
        assertTrue(dragon.isOwnedBy(owner));
        assertEquals(250.0F, dragon.getHealth());
        assertEquals("message.aether_dragon.flute.summoned", lastMessage(owner));
        // Used again at once, the flute passes and leaves the dragon alone.
        assertEquals(InteractionResult.PASS, use(owner, flute));
        assertTrue(dragon.isAlive());

        host.tick(20);
        dragon.hurtServer(level, level.damageSources().generic(), 50.0F);
        float hurtHealth = dragon.getHealth();
        assertTrue(hurtHealth < 250.0F);
        // After 20 ticks the same use recalls the dragon instead: it is removed, its health is
        // stored and its id is dropped.
        assertEquals(InteractionResult.SUCCESS, use(owner, flute));
        assertTrue(dragon.isRemoved());
        assertEquals(hurtHealth, data(flute).getFloat("DragonHealth").orElseThrow());
        assertFalse(data(flute).contains("DragonUUID"));
        assertEquals("message.aether_dragon.flute.recalled", lastMessage(owner));

        host.tick(20);
        assertEquals(InteractionResult.SUCCESS, use(owner, flute));
        // The next summon restores the stored health and then clears it.
        assertEquals(hurtHealth, summoned(flute).getHealth());
        assertFalse(data(flute).contains("DragonHealth"));
    }

    @Test
    void fluteClimbsOverBlocksOrReportsNoSpace() {
        ServerPlayer owner = host.addPlayer("Climber", 30.5, 64, 0.5);
        // Stone on the summon spot lifts the dragon one block, to y 65.
        level.setBlock(new BlockPos(30, 64, 4), Blocks.STONE.defaultBlockState(), 3);
        ItemStack flute = flute();
        assertEquals(InteractionResult.SUCCESS, use(owner, flute));
        assertEquals(65.0, summoned(flute).getY());

        ServerPlayer walled = host.addPlayer("Walled", -30.5, 64, 0.5);
        // A column from y 64 to 72 in the player's own x block leaves no room for the flute to
        // place the dragon, so nothing is summoned.
        for (int y = 64; y <= 72; y++) {
            level.setBlock(new BlockPos(-31, y, 4), Blocks.STONE.defaultBlockState(), 3);
        }
        ItemStack blocked = flute();
        assertEquals(InteractionResult.FAIL, use(walled, blocked));
        assertEquals("message.aether_dragon.flute.no_space", lastMessage(walled));
        assertFalse(data(blocked).contains("DragonUUID"));
    }

    @Test
    void farOwnerCannotRecallAndADeadMountMustRestFirst() {
        ServerPlayer owner = host.addPlayer("Wanderer", 0.5, 64, -30.5);
        ItemStack flute = flute();
        use(owner, flute);
        TamedWelvoZoEntity dragon = summoned(flute);
        host.tick(20);
        // The owner is now about 97 blocks from the dragon at z -26.5, beyond what a recall
        // allows.
        owner.snapTo(0.5, 64, 70.5, 0, 0);
        assertEquals(InteractionResult.FAIL, use(owner, flute));
        assertEquals("message.aether_dragon.flute.too_far", lastMessage(owner));

        dragon.hurtServer(level, level.damageSources().generic(), 1000.0F);
        assertEquals("message.aether_dragon.mount.died", lastMessage(owner));
        long respawnAt = TamedWelvoZoEntity.getPersistedData(owner).getLongOr(TamedWelvoZoEntity.RESPAWN_TAG, 0);
        // The time is read with no tick between the death and the check, so the expected value is
        // the game time at death plus 40.
        assertEquals(level.getGameTime() + 40, respawnAt);
        assertEquals(InteractionResult.FAIL, use(owner, flute));
        assertEquals("message.aether_dragon.flute.recovering", lastMessage(owner));
        // The message's first argument is the 2 seconds left.
        assertEquals(2L, owner.messages().get(owner.messages().size() - 1).text().getContents().args()[0]);

        host.tick(40);
        assertEquals(InteractionResult.SUCCESS, use(owner, flute));
        // A mount that died, rather than being recalled, comes back at its full 250 health, and
        // the respawn tag is gone.
        assertEquals(250.0F, summoned(flute).getHealth());
        assertFalse(TamedWelvoZoEntity.getPersistedData(owner).contains(TamedWelvoZoEntity.RESPAWN_TAG));
    }

    @Test
    void tooltipTellsSummonedFromRestingWithSavedHealth() {
        ServerPlayer owner = host.addPlayer("Reader", 0.5, 64, 30.5);
        ItemStack flute = flute();
        assertEquals(List.of("tooltip.aether_dragon.flute.resting", "tooltip.aether_dragon.flute.usage",
                "tooltip.aether_dragon.flute.controls"), tooltip(flute));
        use(owner, flute);
        assertEquals("tooltip.aether_dragon.flute.summoned", tooltip(flute).get(0));
        host.tick(20);
        use(owner, flute);
        List<String> resting = tooltip(flute);
        // After a recall, the saved health takes the second line.
        assertEquals("tooltip.aether_dragon.flute.health", resting.get(1));
    }

    private static List<String> tooltip(ItemStack flute) {
        List<Component> lines = new ArrayList<>();
        // getString gives back the translation keys here, so the tooltips compare as keys.
        flute.getItem().appendHoverText(flute, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void onlyTheOwnerMountsAndANewerSummonDismissesTheOlderDragon() {
        ServerPlayer owner = host.addPlayer("Owner", -60.5, 64, 0.5);
        ServerPlayer stranger = host.addPlayer("Stranger", -62.5, 64, 0.5);
        ItemStack first = flute();
        use(owner, first);
        TamedWelvoZoEntity dragon = summoned(first);
        // Neither the stranger's click nor the owner's sneaking click mounts; both are checked
        // through isVehicle after the owner's flute-in-hand attempt.
        stranger.interactOn(dragon, InteractionHand.MAIN_HAND);
        owner.setShiftKeyDown(true);
        owner.interactOn(dragon, InteractionHand.MAIN_HAND);
        owner.setShiftKeyDown(false);
        // While holding the flute, even the owner's click passes; only an empty hand mounts.
        assertEquals(InteractionResult.PASS, owner.interactOn(dragon, InteractionHand.MAIN_HAND));
        assertFalse(dragon.isVehicle());
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(InteractionResult.SUCCESS, owner.interactOn(dragon, InteractionHand.MAIN_HAND));
        assertSame(owner, dragon.getControllingPassenger());

        owner.stopRiding();
        host.tick(20);
        ItemStack second = flute();
        // A second flute summons a new dragon, and within 20 ticks the older one is removed.
        use(owner, second);
        host.tick(20);
        assertTrue(dragon.isRemoved());
        assertTrue(summoned(second).isAlive());
    }

    @Test
    void laserHurtsWhatIsOnTheRidersLineEveryFourTicksUntilAWallOrDismount() {
        ServerPlayer owner = host.addPlayer("Gunner", 60.5, 64, 0.5);
        ItemStack flute = flute();
        use(owner, flute);
        TamedWelvoZoEntity dragon = summoned(flute);
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        owner.interactOn(dragon, InteractionHand.MAIN_HAND);
        // The mouth is 5 blocks ahead and 3.2 up; a player 10 blocks further, 2.3 lower at the centre.
        owner.setXRot((float) Math.toDegrees(Math.atan2(2.3, 10.0)));
        ServerPlayer target = host.addPlayer("Target", 60.5, 64, 19.5);
        // A payload from a player who is not riding the dragon turns nothing on; the rider's
        // payload does.
        PayloadRegistrar.receiveOnServer(new DragonMountNetwork.LaserPayload(true), target);
        assertFalse(dragon.isLaserActive());
        PayloadRegistrar.receiveOnServer(new DragonMountNetwork.LaserPayload(true), owner);
        assertTrue(dragon.isLaserActive());

        List<Float> health = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            host.tick(1);
            health.add(target.getHealth());
        }
        // Two hits of 5.2 in 8 ticks: 20 - 10.4 = 9.6.
        assertEquals(20.0F - 2 * 5.2F, target.getHealth(), 1.0E-4);
        // There are three distinct readings: full health on at least the first tick, then two
        // drops, one per four ticks.
        assertEquals(2, health.stream().distinct().count() - 1);
        assertEquals(20.0F, owner.getHealth());

        // A stone wall at z 15, between the dragon and the target at z 19.5, blocks the beam: no
        // more damage is done, and the beam ends on the wall's near face.
        for (int y = 64; y <= 70; y++) {
            for (int x = 58; x <= 63; x++) {
                level.setBlock(new BlockPos(x, y, 15), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        host.tick(8);
        assertEquals(20.0F - 2 * 5.2F, target.getHealth(), 1.0E-4);
        assertEquals(15.0, dragon.getLaserEnd().z, 1.0E-4);

        owner.stopRiding();
        // Dismounting ends the laser within a tick, with no payload to switch it off.
        host.tick(1);
        assertFalse(dragon.isLaserActive());
    }

    @Test
    void aStaleMountDyingSetsNoRespawnTime() {
        ServerPlayer owner = host.addPlayer("Stale", -30.5, 64, -30.5);
        ItemStack flute = flute();
        use(owner, flute);
        TamedWelvoZoEntity dragon = summoned(flute);
        // Overwriting the owner's summon token means this dragon is no longer the current one, so
        // its death sets no respawn time and sends no message.
        TamedWelvoZoEntity.getPersistedData(owner).putLong(TamedWelvoZoEntity.TOKEN_TAG, 12345L);
        int messages = owner.messages().size();
        dragon.hurtServer(level, level.damageSources().generic(), 1000.0F);
        assertFalse(dragon.isAlive());
        assertFalse(TamedWelvoZoEntity.getPersistedData(owner).contains(TamedWelvoZoEntity.RESPAWN_TAG));
        assertEquals(messages, owner.messages().size());
    }

    @Test
    void mountIgnoresItsOwnersBlowsAndRestoredHealthStaysBetweenOneAndMax() {
        ServerPlayer owner = host.addPlayer("Keeper", 30.5, 64, 30.5);
        ItemStack flute = flute();
        use(owner, flute);
        TamedWelvoZoEntity dragon = summoned(flute);
        // A blow from the owner is refused outright: hurtServer returns false and health stays at
        // 250.
        assertFalse(dragon.hurtServer(level, level.damageSources().playerAttack(owner), 30.0F));
        assertEquals(250.0F, dragon.getHealth());

        // Each pass recalls the current dragon, rewrites the stored health and summons again: 0
        // comes back as 1, and 9999 as the 250 maximum.
        for (float saved : new float[]{0.0F, 9999.0F}) {
            host.tick(20);
            use(owner, flute);
            CompoundTag tag = data(flute);
            tag.putFloat("DragonHealth", saved);
            flute.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            host.tick(20);
            use(owner, flute);
            assertEquals(saved == 0.0F ? 1.0F : 250.0F, summoned(flute).getHealth());
        }
    }
}
