/*
 * Base for sprite particles that write their own quads into a GeometryCapture under one
 * translucent particle render type. Subclasses build through the null-sprite constructors, then
 * choose a sprite with pickSprite. extractGeometry gets a buffer for the shared render type and
 * passes it to render, which draws a camera-facing quad and which subclasses such as flat decals
 * may override with other vertices.
 */
package com.welvozo.client.particle;

import com.welvozo.client.GeometryCapture;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class GeometryParticle extends SingleQuadParticle implements CapturedParticle {
    /**
     * One render type is shared by every subclass. It samples the particle atlas, applies the
     * lightmap and sorts translucent geometry on upload.
     */
    private static final RenderType PARTICLE_RENDER_TYPE = RenderType.create(
            "aether_dragon_particles",
            RenderSetup.builder(RenderPipelines.TRANSLUCENT_PARTICLE)
                    .withTexture("Sampler0", TextureAtlas.LOCATION_PARTICLES)
                    .useLightmap()
                    .sortOnUpload()
                    .createRenderSetup()
    );

    static {
        LogUtils.getLogger().debug("Aether Dragon geometry particles use the vanilla translucent particle pipeline without entity overlay or face lighting");
    }

    protected GeometryParticle(ClientLevel level, double x, double y, double z) {
        // The sprite starts null; subclasses call pickSprite before rendering, since render reads
        // the sprite's UVs.
        super(level, x, y, z, null);
    }

    protected GeometryParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd, null);
    }

    protected void pickSprite(SpriteSet sprites) {
        this.setSprite(sprites.get(this.random));
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public ParticleRenderType getGroup() {
        return RebornParticleGroup.TYPE;
    }

    @Override
    public void extractGeometry(GeometryCapture capture, Camera camera, float partialTicks) {
        this.render(capture.getBuffer(PARTICLE_RENDER_TYPE), camera, partialTicks);
    }

    public void render(VertexConsumer consumer, Camera camera, float partialTicks) {
        Quaternionf rotation = new Quaternionf();
        // The facing mode gives the camera-facing orientation, then the interpolated roll turns
        // the quad in its own plane.
        this.getFacingCameraMode().setRotation(rotation, camera, partialTicks);
        rotation.rotateZ(Mth.lerp(partialTicks, this.oRoll, this.roll));

        // Corners sit at ±1, so the quad spans twice this size on each side.
        float size = this.getQuadSize(partialTicks);
        // Positions are camera-relative, matching the view-space geometry the capture expects.
        float x = (float) (Mth.lerp(partialTicks, this.xo, this.x) - camera.position().x);
        float y = (float) (Mth.lerp(partialTicks, this.yo, this.y) - camera.position().y);
        float z = (float) (Mth.lerp(partialTicks, this.zo, this.z) - camera.position().z);

        // Each row holds a corner and its UV; +x maps to u1 and +y to v0, so the sprite is
        // upright.
        float[][] quadVertices = new float[][] {
                {1.0F, -1.0F, getU1(), getV1()},
                {1.0F, 1.0F, getU1(), getV0()},
                {-1.0F, 1.0F, getU0(), getV0()},
                {-1.0F, -1.0F, getU0(), getV1()}
        };

        for (float[] vertex : quadVertices) {
            Vector3f pos = new Vector3f(vertex[0], vertex[1], 0.0F)
                    .rotate(rotation)
                    .mul(size)
                    .add(x, y, z);
            consumer.addVertex(pos.x(), pos.y(), pos.z())
                    .setUv(vertex[2], vertex[3])
                    .setColor(this.rCol, this.gCol, this.bCol, this.alpha)
                    .setLight(this.getLightCoords(partialTicks))
                    .setNormal(0.0F, 1.0F, 0.0F);
        }
    }
}
