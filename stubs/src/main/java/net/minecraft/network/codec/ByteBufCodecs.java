package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

/** Stand-in for the game's ByteBufCodecs: the codecs the mod uses. */
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    private ByteBufCodecs() {
    }
}
