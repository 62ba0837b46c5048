package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Stand-in for the game's ClientPacketListener: the client's connection to the server. A payload
 * sent through it is kept, then delivered on the running server as sent by the server player
 * whose UUID is the local player's.
 */
public class ClientPacketListener {
    private final List<CustomPacketPayload> sent = new ArrayList<>();

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("No server is running to receive " + payload.type().id());
        }
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer sender = minecraft.player == null ? null : server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (sender == null) {
            throw new IllegalStateException("The local player is not logged in to the server");
        }
        PayloadRegistrar.receiveOnServer(payload, sender);
    }

    /** The payloads sent over this connection, oldest first. */
    public List<CustomPacketPayload> sentPayloads() {
        return List.copyOf(sent);
    }
}
