/*
 * Defines a tiered item that digs, mines at a fixed speed, accepts many tool actions and adds its
 * own main-hand damage and speed modifiers. Blocks cost one durability and hits cost two, each
 * with a main-hand break callback, and both hooks report success.
 */
package com.welvozo.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public final class SaltInstrumentItem extends TieredItem {
    /**
     * Fixed identities make the two modifiers equal across calls and across stacks.
     */
    private static final UUID ATTACK_DAMAGE_UUID = UUID.fromString("2f3a7e18-c73d-4c4e-9f15-2d376e8dff21");
    private static final UUID ATTACK_SPEED_UUID = UUID.fromString("4e89e6d2-fc42-4be2-a3c4-6eac26c8c6b2");

    public SaltInstrumentItem() {
        // Tier of 300 uses, speed 4.0, damage 2.0, level 4 and enchantability 2, in AetherTier's
        // argument order.
        super(new AetherTier(300, 4.0F, 2.0F, 4, 2), new Item.Properties());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.aether_dragon.saltinstrument").m_130940_(ChatFormatting.AQUA));
        super.m_7373_(stack, level, tooltip, flag);
    }

    // Multi-tool: correct for the mineable block tags of all four digging tools.
    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return state.m_204336_(BlockTags.f_144280_)
                || state.m_204336_(BlockTags.f_144281_)
                || state.m_204336_(BlockTags.f_144283_)
                || state.m_204336_(BlockTags.f_144282_);
    }

    /**
     * Returns 4.0 for any state, tagged or not; the tier speed is never consulted here.
     */
    @Override public float m_8102_(ItemStack stack, BlockState state) { return 4.0F; }

    @Override public boolean canPerformAction(ItemStack stack, ToolAction toolAction) {
        // Accepts any action in the default axe, hoe, shovel, pickaxe or sword sets, so one item
        // can strip, till and flatten.
        return ToolActions.DEFAULT_AXE_ACTIONS.contains(toolAction)
                || ToolActions.DEFAULT_HOE_ACTIONS.contains(toolAction)
                || ToolActions.DEFAULT_SHOVEL_ACTIONS.contains(toolAction)
                || ToolActions.DEFAULT_PICKAXE_ACTIONS.contains(toolAction)
                || ToolActions.DEFAULT_SWORD_ACTIONS.contains(toolAction);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Other slots get only the superclass modifiers.
        if (slot != EquipmentSlot.MAINHAND) return super.getAttributeModifiers(slot, stack);
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        // Superclass entries are kept and the two below are added; with no other speed modifiers,
        // a player's base attack speed of 4.0 plus -3.0 leaves 1.0.
        builder.putAll(super.getAttributeModifiers(slot, stack));
        builder.put(Attributes.f_22281_, new AttributeModifier(ATTACK_DAMAGE_UUID, "Tool modifier", 3.0, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22283_, new AttributeModifier(ATTACK_SPEED_UUID, "Tool modifier", -3.0, AttributeModifier.Operation.ADDITION));
        return builder.build();
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        // One durability per call whatever the block, with the break callback for the main hand.
        stack.m_41622_(1, entity, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Two durability per hit, twice the block cost.
        stack.m_41622_(2, attacker, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }
}
