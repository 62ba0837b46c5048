package net.minecraft.client.particle;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Stand-in for the game's SingleQuadParticle: a particle drawn as one textured quad facing the camera. */
public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;
    @Nullable
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, @Nullable TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
            @Nullable TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    public FacingCameraMode getFacingCameraMode() {
        return FacingCameraMode.LOOKAT_XYZ;
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    protected float getU0() {
        return sprite.getU0();
    }

    protected float getU1() {
        return sprite.getU1();
    }

    protected float getV0() {
        return sprite.getV0();
    }

    protected float getV1() {
        return sprite.getV1();
    }

    /**
     * Light comes from the stub LevelRenderer: dark inside a solid block and full-bright anywhere
     * else. The game reads the world's block and sky light at the particle's position.
     */
    protected int getLightCoords(float partialTick) {
        return LevelRenderer.getLightCoords(level, BlockPos.containing(x, y, z));
    }

    protected abstract Layer getLayer();

    @Override
    public ParticleRenderType getGroup() {
        return ParticleRenderType.SINGLE_QUADS;
    }

    /** Writes this particle as one camera-facing quad, relative to the camera, as the game's quad group does. */
    void extractQuad(VertexConsumer buffer, Camera camera, float partialTick) {
        Quaternionf rotation = new Quaternionf();
        getFacingCameraMode().setRotation(rotation, camera, partialTick);
        if (roll != 0.0F || oRoll != 0.0F) {
            rotation.rotateZ(Mth.lerp(partialTick, oRoll, roll));
        }
        float size = getQuadSize(partialTick);
        float px = (float) (Mth.lerp(partialTick, xo, x) - camera.position().x);
        float py = (float) (Mth.lerp(partialTick, yo, y) - camera.position().y);
        float pz = (float) (Mth.lerp(partialTick, zo, z) - camera.position().z);
        int light = getLightCoords(partialTick);
        float[][] corners = {{1.0F, -1.0F, getU1(), getV1()}, {1.0F, 1.0F, getU1(), getV0()},
                {-1.0F, 1.0F, getU0(), getV0()}, {-1.0F, -1.0F, getU0(), getV1()}};
        for (float[] corner : corners) {
            Vector3f pos = new Vector3f(corner[0], corner[1], 0.0F).rotate(rotation).mul(size).add(px, py, pz);
            buffer.addVertex(pos.x(), pos.y(), pos.z()).setUv(corner[2], corner[3]).setColor(rCol, gCol, bCol, alpha).setLight(light);
        }
    }

    /** Whether the quad is blended, and the atlas and pipeline it is drawn with. */
    public record Layer(boolean translucent, Identifier textureAtlasLocation, RenderPipeline pipeline) {
        public static final Layer OPAQUE = new Layer(false, TextureAtlas.LOCATION_PARTICLES, RenderPipelines.OPAQUE_PARTICLE);
        public static final Layer TRANSLUCENT = new Layer(true, TextureAtlas.LOCATION_PARTICLES, RenderPipelines.TRANSLUCENT_PARTICLE);
    }

    /** How the quad is turned towards the camera. */
    @FunctionalInterface
    public interface FacingCameraMode {
        FacingCameraMode LOOKAT_XYZ = (rotation, camera, partialTick) -> rotation.set(camera.rotation());

        void setRotation(Quaternionf rotation, Camera camera, float partialTick);
    }
}
