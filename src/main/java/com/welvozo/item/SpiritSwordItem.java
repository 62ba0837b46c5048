/*
 * Defines a shield-based item barred from the off hand. Main-hand use runs the shield use first,
 * then sets a cooldown and, on the server only, grants three status effects and sends a smoke
 * burst. It returns the shield's result either way.
 */
package com.welvozo.item;

import com.welvozo.registry.ModParticles;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class SpiritSwordItem extends ShieldItem {

    public SpiritSwordItem() {
        // Only durability is set, at 800; no tier is involved.
        super(new Item.Properties().m_41503_(800));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.aether_dragon.spiritsword").m_130940_(ChatFormatting.AQUA));
        super.m_7373_(stack, level, tooltip, flag);
    }

    /**
     * Both this slot rule and the superclass rule must pass.
     */
    @Override public boolean canEquip(ItemStack stack, EquipmentSlot slot, Entity entity) { return slot != EquipmentSlot.OFFHAND && super.canEquip(stack, slot, entity); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Off-hand use fails before any shield logic runs, so blocking only starts from the main
        // hand.
        if (hand == InteractionHand.OFF_HAND) return InteractionResultHolder.m_19100_(player.m_21120_(hand));

        var result = super.m_7203_(level, player, hand);

        // Force 2 second cooldown. This starts when the ability is used, not when it ends.
        if (!player.m_21205_().m_150930_(this)) return result;
        player.m_36335_().m_41524_(this, 40);

        if (level instanceof ServerLevel serverLevel) {
            // Each effect lasts 50 ticks, 10 past the cooldown, so an immediate reuse overlaps
            // them. Amplifiers 2, 1 and 2 give levels III, II and III, with ambient and visible
            // both off.
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19591_, 50, 2, false, false));

            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19605_, 50, 1, false, false));

            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19603_, 50, 2, false, false));

            // Five particles spread 3.0 on each axis at the player's position, speed 1.0.
            serverLevel.m_8767_(
                    ModParticles.WHITESMOKE.get(),
                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    5, 3.0, 3.0, 3.0, 1.0
            );
        }
        return result;
    }
}
