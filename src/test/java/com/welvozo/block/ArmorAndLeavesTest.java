/*
 * Boots the mod once for the class with no config file and checks two registered things against
 * fixed values: the Shaday armor material with its three pieces, and the aureate leaves block. The
 * armor case reads the material's stats directly, then asks each piece's client item extension for
 * a humanoid armor model and checks which model parts it shows. The leaves case places a
 * non-persistent leaf state in the overworld and ticks the server to see that the state survives
 * unchanged. Both cases use the one host held in a static field.
 */
package com.welvozo.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvozo.TestHost;
import com.welvozo.client.model.ShadayArmorModel;
import com.welvozo.registry.ModArmorMaterials;
import com.welvozo.registry.ModBlocks;
import com.welvozo.registry.ModItems;

import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.StandInHost;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 14 and 16: the Shaday armor with its client model, and leaves that never decay. */
class ArmorAndLeavesTest {
    private static StandInHost host;

    @BeforeAll
    static void boot() {
        // Passing null writes no config file, so nothing in the run directory's config folder
        // changes the values checked below.
        host = TestHost.boot(null);
    }

    @Test
    void shadayPiecesCarryTheMaterialAndTheirClientModelShowsTheirParts() {
        // Boots are left out of this map, so only three items are looked up and modelled, although
        // the defense map below still covers BOOTS.
        Map<String, ArmorType> pieces = Map.of("shaday_helmet", ArmorType.HELMET, "shaday_chestplate", ArmorType.CHESTPLATE,
                "shaday_leggings", ArmorType.LEGGINGS);
        ArmorMaterial shaday = ModArmorMaterials.SHADAY;
        // Map.equals ignores order, so this fails if any of the four armor types is missing or
        // extra, or has a different defense value.
        assertEquals(Map.of(ArmorType.HELMET, 4, ArmorType.CHESTPLATE, 7, ArmorType.LEGGINGS, 9, ArmorType.BOOTS, 4), shaday.defense());
        assertEquals(4.0F, shaday.toughness());
        assertEquals(0.1F, shaday.knockbackResistance());
        assertEquals(30, shaday.enchantmentValue());
        // Only the tag key's id is compared here; the items that the tag holds are not checked.
        assertEquals("aether_dragon:shaday_repair_materials", shaday.repairIngredient().location().toString());
        pieces.forEach((id, type) -> {
            Item item = ModItems.ALL.get(id).get();
            assertSame(shaday, item.getArmorMaterial());
            assertEquals(type, item.getArmorType());
            // The default model argument is null, so the ShadayArmorModel checked next must come
            // from the extension itself rather than from a model passed in.
            Model model = IClientItemExtensions.of(item).getHumanoidArmorModel(new ItemStack(item), EquipmentClientInfo.LayerType.HUMANOID, null);
            assertInstanceOf(ShadayArmorModel.class, model);
            ModelPart root = model.root();
            // Each piece shows only its own slot's parts. For example, LEGGINGS hides head and
            // right_arm and shows left_leg and body. Body is the one part shown for both the
            // chestplate and the leggings.
            assertEquals(type == ArmorType.HELMET, root.getChild("head").visible);
            assertEquals(type == ArmorType.CHESTPLATE, root.getChild("right_arm").visible);
            assertEquals(type == ArmorType.LEGGINGS, root.getChild("left_leg").visible);
            assertEquals(type != ArmorType.HELMET, root.getChild("body").visible);
        });
        Item helmet = ModItems.ALL.get("shaday_helmet").get();
        Model adult = IClientItemExtensions.of(helmet).getHumanoidArmorModel(new ItemStack(helmet), EquipmentClientInfo.LayerType.HUMANOID, null);
        Model baby = IClientItemExtensions.of(helmet).getHumanoidArmorModel(new ItemStack(helmet), EquipmentClientInfo.LayerType.HUMANOID_BABY, null);
        // Only the order is tested: the HUMANOID_BABY layer must give a head scaled smaller on x
        // than the adult layer, with no set factor.
        assertTrue(baby.root().getChild("head").xScale < adult.root().getChild("head").xScale);
    }

    @Test
    void aureateLeavesArePersistentTakeNoRandomTicksAndNeverDecay() {
        ServerLevel level = host.overworld();
        BlockState placed = ModBlocks.ALL.get("aureateleaves").get().defaultBlockState();
        // The default state already reads DISTANCE 7 and PERSISTENT true.
        assertEquals(7, placed.getValue(LeavesBlock.DISTANCE));
        assertTrue(placed.getValue(LeavesBlock.PERSISTENT));
        // A leaf cut off from any log, the one state the game's leaves decay from.
        BlockState cutOff = placed.setValue(LeavesBlock.PERSISTENT, false);
        // Vanilla leaves take random ticks only when they are not persistent at distance 7, so
        // this block must report none even in that state.
        assertFalse(cutOff.isRandomlyTicking());
        BlockPos pos = new BlockPos(0, 70, 0);
        // Flag 3 sends block updates and notifies clients, so neighbour updates run as they would
        // in play.
        level.setBlock(pos, cutOff, 3);
        host.tick(100);
        // The whole state is compared after 100 ticks, so decay, removal or any property change
        // would all fail here.
        assertEquals(cutOff, level.getBlockState(pos));
    }
}
