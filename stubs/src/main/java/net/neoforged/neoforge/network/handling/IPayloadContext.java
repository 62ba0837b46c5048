package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Stand-in for NeoForge's IPayloadContext: who sent a payload. */
public interface IPayloadContext {
    Player player();
}
