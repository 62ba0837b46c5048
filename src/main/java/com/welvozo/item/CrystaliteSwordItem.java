/*
 * Builds a sword on a custom tier whose use keeps the superclass result but adds a cooldown and,
 * on the server only, an area lightning strike plus rune particles. Both the cooldown and the
 * strike test the item returned by m_21205_, so using the sword while it is not that item does
 * neither.
 */
package com.welvozo.item;

import com.welvozo.registry.ModParticles;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CrystaliteSwordItem extends SwordItem {

    public CrystaliteSwordItem() {
        // Tier values come first, then 3 and -2.4 as the sword's attack damage and speed
        // modifiers.
        super(new AetherTier(500, 2.0F, 6.0F, 3, 20),
                3, -2.4F, new Item.Properties());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.aether_dragon.crystalitesword").m_130940_(ChatFormatting.AQUA));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand){
        var result = super.m_7203_(level,player,hand);

        // Start/refresh the 280-tick (14 second) cooldown on each right-click use.
        if (player.m_21205_().m_150930_(this)) {
            player.m_36335_().m_41524_(this, 280);
        }

        if (player.m_21205_().m_150930_(this) && level instanceof ServerLevel serverLevel) {
            // Spawn one lightning bolt on each entity within 5 blocks (including the user).
            Vec3 center = player.m_20182_();
            // A zero-size box at the player's position is grown by 5 each way, giving a 10-block
            // cube whose corners lie about 8.66 blocks out.
            AABB area = new AABB(center, center).m_82400_(5.0);
            // The predicate accepts everything, so every kind of entity in the box is struck.
            for (Entity entity : level.m_6443_(Entity.class, area, e -> true)) {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
                // A null bolt only skips that strike; the particle burst below still runs.
                if (bolt != null) {
                    bolt.m_6027_(entity.m_20183_().m_123341_(), entity.m_20183_().m_123342_(), entity.m_20183_().m_123343_());
                    serverLevel.m_7967_(bolt);
                }
                // Inside the loop, the 7-particle burst at the player is sent once per entity
                // found; e.g. 3 entities give 21 particles.
                serverLevel.m_8767_(
                        ModParticles.RUNESEFFECT.get(),
                        center.f_82479_, center.f_82480_, center.f_82481_, 7, 3.0, 3.0, 3.0, 1.0
                );

            }

        }
        return result;
    }
}
