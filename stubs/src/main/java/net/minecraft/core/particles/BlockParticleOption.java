package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's BlockParticleOption: a particle carrying a block state. */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    public static MapCodec<BlockParticleOption> codec(ParticleType<BlockParticleOption> type) {
        return MapCodec.of((BlockState state) -> new BlockParticleOption(type, state));
    }

    /** Writes the block's registry id; the state comes back as that block's default state. */
    public static StreamCodec<? super RegistryFriendlyByteBuf, BlockParticleOption> streamCodec(ParticleType<BlockParticleOption> type) {
        // Sends the block's identifier as a length-prefixed UTF-8 string, where the game sends the
        // block state's numeric id and so keeps the state's properties.
        return StreamCodec.<RegistryFriendlyByteBuf, BlockParticleOption>of(
                (buffer, option) -> {
                    byte[] id = String.valueOf(BuiltInRegistries.BLOCK.getKey(option.state.getBlock())).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    buffer.writeInt(id.length).writeBytes(id);
                },
                buffer -> {
                    byte[] id = new byte[buffer.readInt()];
                    buffer.readBytes(id);
                    Block block = BuiltInRegistries.BLOCK.getOptional(Identifier.parse(new String(id, java.nio.charset.StandardCharsets.UTF_8))).orElseThrow();
                    return new BlockParticleOption(type, block.defaultBlockState());
                });
    }

    public BlockState getState() {
        return state;
    }

    @Override
    public ParticleType<BlockParticleOption> getType() {
        return type;
    }
}
