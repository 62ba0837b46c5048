package net.minecraft.client.renderer.texture;

/** Stand-in for the game's OverlayTexture: packed overlay coordinates (hurt flash and white). */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
