/*
 * Particle group for the shared geometry render type. Each frame it gathers geometry from all
 * CapturedParticle members into one new GeometryCapture, then returns a render state that submits
 * that capture.
 */
package com.welvozo.client.particle;

import com.welvozo.client.GeometryCapture;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

public final class RebornParticleGroup extends ParticleGroup<Particle> {
    public static final ParticleRenderType TYPE = new ParticleRenderType("aether_dragon:geometry");

    public RebornParticleGroup(ParticleEngine engine) {
        super(engine);
    }

    @Override
    public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick) {
        // A fresh capture per extraction keeps geometry from earlier frames out.
        GeometryCapture capture = new GeometryCapture();
        for (Particle particle : this.particles) {
            // Particles that do not implement CapturedParticle are skipped and not drawn by this
            // group.
            if (particle instanceof CapturedParticle captured) {
                captured.extractGeometry(capture, camera, partialTick);
            }
        }
        // Particle geometry is already camera-relative, so the capture is submitted under an
        // identity pose.
        return (collector, cameraRenderState) -> capture.submit(new PoseStack(), collector);
    }
}
