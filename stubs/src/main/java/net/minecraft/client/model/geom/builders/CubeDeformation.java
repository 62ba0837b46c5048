package net.minecraft.client.model.geom.builders;

/** Stand-in for the game's CubeDeformation: how far a cube grows on each side, in model units. */
public record CubeDeformation(float growX, float growY, float growZ) {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);

    public CubeDeformation(float grow) {
        this(grow, grow, grow);
    }
}
