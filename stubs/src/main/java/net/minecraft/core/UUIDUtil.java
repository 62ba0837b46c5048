package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

/** Stand-in for the game's UUIDUtil: a UUID stored as four ints, as the game stores it. */
public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.of(UUIDUtil::toInts, UUIDUtil::fromInts, int[].class);

    private UUIDUtil() {
    }

    private static int[] toInts(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    private static UUID fromInts(int[] ints) {
        if (ints.length != 4) {
            // The game's codec gives an error result here, not null.
            return null;
        }
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
