/*
 * Registers one client-to-server payload that carries a single boolean to start or stop a mounted
 * dragon's laser. The register method is hooked to the payload registration event under protocol
 * version "1". On receipt, handle applies the flag only when the sender is riding a tamed dragon
 * and is its controlling passenger, so packets from any other player change nothing.
 */
package com.welvozo.network;

import com.welvozo.entity.TamedWelvoZoEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class DragonMountNetwork {

    private DragonMountNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(LaserPayload.TYPE, LaserPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context));
    }

    public record LaserPayload(boolean firing) implements CustomPacketPayload {
        public static final Type<LaserPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("aether_dragon", "mount_laser"));
        /**
         * Maps directly between the boolean and the record, so the wire form is just that one
         * boolean.
         */
        public static final StreamCodec<ByteBuf, LaserPayload> STREAM_CODEC =
                ByteBufCodecs.BOOL.map(LaserPayload::new, LaserPayload::firing);

        @Override
        public Type<LaserPayload> type() {
            return TYPE;
        }

        private void handle(IPayloadContext context) {
            if (context.player().getVehicle() instanceof TamedWelvoZoEntity dragon
                    && dragon.getControllingPassenger() == context.player()) {
                dragon.setLaserFiring(this.firing);
            }
        }
    }
}
