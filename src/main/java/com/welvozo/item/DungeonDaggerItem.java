/*
 * A sword item that adds one aqua tooltip line and extends the base handler that takes a level,
 * player and hand with extra effects, returning the base result unchanged. The sound and the two
 * particle calls run only on a ServerLevel, while the call passing this item and 60 and the
 * scaled-vector call to m_5997_ run on every side.
 */
package com.welvozo.item;

import com.welvozo.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class DungeonDaggerItem extends SwordItem {
    public DungeonDaggerItem() {
        super(new AetherTier(500, 2.0F, 2.0F, 3, 20), 3, -1.5F, new Item.Properties());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // This line is added before the super call, so it appears ahead of any lines the base
        // class appends.
        tooltip.add(Component.m_237115_("tooltip.aether_dragon.dungeondagger").m_130940_(ChatFormatting.AQUA));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The base result is kept and returned at the end, so the extra steps below run whatever
        // it is.
        InteractionResultHolder<ItemStack> result = super.m_7203_(level, player, hand);
        player.m_36335_().m_41524_(this, 60);
        if (level instanceof ServerLevel server) {
            level.m_5594_(null, player.m_20183_(), ModSounds.ALL.get("sword").get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
            server.m_8767_(ParticleTypes.f_123783_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 5, 3.0, 3.0, 3.0, 1.0);
            server.m_8767_(ParticleTypes.f_123776_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 5, 3.0, 3.0, 3.0, 1.0);
        }
        // Each component of the m_20154_() vector is doubled before going to m_5997_, so (0.5, 0,
        // -1) becomes (1.0, 0, -2.0).
        player.m_5997_(player.m_20154_().f_82479_ * 2.0, player.m_20154_().f_82480_ * 2.0, player.m_20154_().f_82481_ * 2.0);
        return result;
    }
}
