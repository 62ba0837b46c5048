package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

/**
 * Stand-in for the game's QuadParticleGroup, the group of the single-quad particles: each frame it
 * writes every particle's camera-facing quad, then submits them as one custom geometry per layer.
 */
public class QuadParticleGroup extends ParticleGroup<SingleQuadParticle> {
    private static final Map<SingleQuadParticle.Layer, RenderType> RENDER_TYPES = Map.of(
            SingleQuadParticle.Layer.OPAQUE, renderType("opaque_particle", SingleQuadParticle.Layer.OPAQUE),
            SingleQuadParticle.Layer.TRANSLUCENT, renderType("translucent_particle", SingleQuadParticle.Layer.TRANSLUCENT));

    public QuadParticleGroup(ParticleEngine engine) {
        super(engine);
    }

    private static RenderType renderType(String name, SingleQuadParticle.Layer layer) {
        return RenderType.create(name, RenderSetup.builder(layer.pipeline())
                .withTexture("Sampler0", layer.textureAtlasLocation()).useLightmap().createRenderSetup());
    }

    @Override
    public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick) {
        Map<SingleQuadParticle.Layer, List<float[]>> quads = new LinkedHashMap<>();
        // The frustum argument is ignored, so every particle gets a quad. The game's group skips
        // particles whose position lies outside the frustum.
        for (SingleQuadParticle particle : particles) {
            List<float[]> layer = quads.computeIfAbsent(particle.getLayer(), l -> new ArrayList<>());
            particle.extractQuad(new VertexList(layer), camera, partialTick);
        }
        return (collector, cameraState) -> quads.forEach((layer, vertices) ->
                collector.submitCustomGeometry(new PoseStack(), RENDER_TYPES.get(layer), (pose, buffer) -> {
                    for (float[] v : vertices) {
                        buffer.addVertex(pose.pose(), v[0], v[1], v[2]).setUv(v[3], v[4])
                                .setColor((int) v[5], (int) v[6], (int) v[7], (int) v[8]).setLight((int) v[9]);
                    }
                }));
    }

    /** Keeps written vertices as {x, y, z, u, v, r, g, b, a, light}. */
    private static final class VertexList implements VertexConsumer {
        private final List<float[]> vertices;
        private float[] current;

        private VertexList(List<float[]> vertices) {
            this.vertices = vertices;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            current = new float[] {x, y, z, 0, 0, 255, 255, 255, 255, 0};
            vertices.add(current);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            current[5] = red;
            current[6] = green;
            current[7] = blue;
            current[8] = alpha;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            current[3] = u;
            current[4] = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            current[9] = u | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
