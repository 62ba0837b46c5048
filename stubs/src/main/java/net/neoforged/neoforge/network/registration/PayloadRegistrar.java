package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Stand-in for NeoForge's PayloadRegistrar: registers payload types with their codec and handler.
 * A payload sent to the server is written with its codec, read back and handed to its handler.
 */
public class PayloadRegistrar {
    private static final Map<Identifier, Registration<?>> TO_SERVER = new HashMap<>();
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (TO_SERVER.containsKey(type.id())) {
            throw new IllegalStateException("Duplicate payload registration " + type.id());
        }
        TO_SERVER.put(type.id(), new Registration<>(version, codec, handler));
        return this;
    }

    public static boolean isRegisteredToServer(CustomPacketPayload.Type<?> type) {
        return TO_SERVER.containsKey(type.id());
    }

    /** Delivers a payload to the server side as sent by the given player. */
    public static void receiveOnServer(CustomPacketPayload payload, Player sender) {
        Registration<?> registration = TO_SERVER.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to the server");
        }
        registration.deliver(payload, sender);
    }

    private record Registration<T extends CustomPacketPayload>(String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player sender) {
            // The codec round trip in memory stands in for NeoForge's network delivery, and the
            // stored version is never compared.
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).encode(buffer, (T) payload);
            T decoded = codec.decode(buffer);
            // The handler runs at once in the calling thread, with a context that gives only the
            // sender.
            handler.handle(decoded, () -> sender);
        }
    }
}
