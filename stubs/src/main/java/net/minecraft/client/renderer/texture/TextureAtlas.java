package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's TextureAtlas: the locations of the atlases. */
public final class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    public static final Identifier LOCATION_PARTICLES = Identifier.withDefaultNamespace("textures/atlas/particles.png");

    private TextureAtlas() {
    }
}
