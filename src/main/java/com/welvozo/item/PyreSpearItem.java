/*
 * Right-clicking only starts the use once ammo is found. The per-tick use callback then re-checks
 * ammo, launches through RebornProjectileEntity.shootShulker, spends ammo and durability, plays a
 * sound, sets the cooldown and ends the use. Both paths share findAmmo, and creative status is
 * read from the player's abilities at each step.
 */
package com.welvozo.item;

import com.welvozo.entity.RebornProjectileEntity;
import com.welvozo.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Throws a spear projectile on the first use tick, consuming one ammo item outside creative. */
public final class PyreSpearItem extends Item {
    public PyreSpearItem() {
        super(new Item.Properties().m_41503_(400).m_41497_(Rarity.EPIC));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.aether_dragon.pyrespear").m_130940_(ChatFormatting.AQUA));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.SPEAR; }

    /**
     * 60 ticks is the longest one use can last.
     */
    @Override
    public int m_8105_(ItemStack stack) { return 60; }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) { return 1.3F; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Needs ammo unless the player is in creative.
        if (!player.m_150110_().f_35937_ && findAmmo(player).m_41619_()) return InteractionResultHolder.m_19100_(stack);
        // Starting the use is what makes the per-tick callback run; the result varies with
        // level.f_46443_, so client and server report differently.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        // Only the server throws; on the client, or for a non-player user, the use is left
        // running.
        if (level.f_46443_ || !(entity instanceof Player player)) return;
        ItemStack ammo = findAmmo(player);
        // Ammo may have left the inventory since the click, so this re-check ends the use without
        // a throw.
        if (!player.m_150110_().f_35937_ && ammo.m_41619_()) { player.m_5810_(); return; }

        RebornProjectileEntity spear = RebornProjectileEntity.shootShulker(level, player, 3.0F);
        // A null spear spends nothing and leaves the use running, so the next tick tries again.
        if (spear == null) return;
        // Creative throws can only be picked up in creative and cost no ammo.
        if (player.m_150110_().f_35937_) spear.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        if (!player.m_150110_().f_35937_) ammo.m_41774_(1);
        // One durability per throw; when it runs out, the callback signals the break for the hand
        // in use.
        stack.m_41622_(1, player, consumer -> consumer.m_21190_(player.m_7655_()));
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, player.m_20183_(),
                    ModSounds.ALL.get("sword").get(),
                    SoundSource.NEUTRAL,1.0F,1.0F);
            // Thrown weapon cooldown: 60 ticks (3 seconds). This starts when the spear is launched.
            player.m_36335_().m_41524_(this, 60);
        }
        player.m_5810_();
    }

    /**
     * Tries the ProjectileWeaponItem helper first, then the first matching inventory slot by
     * index. It returns the empty stack when neither finds ammo, so callers test for emptiness,
     * never for null.
     */
    private ItemStack findAmmo(Player player) {
        ItemStack vanilla = ProjectileWeaponItem.m_43010_(player, s -> s.m_150930_(Items.f_42748_));
        if (!vanilla.m_41619_()) return vanilla;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_150930_(Items.f_42748_)) return s;
        }
        return ItemStack.f_41583_;
    }
}
