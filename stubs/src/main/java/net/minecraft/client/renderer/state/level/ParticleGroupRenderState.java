package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.SubmitNodeCollector;

/** Stand-in for the game's ParticleGroupRenderState: what a particle group extracted, submitted later. */
@FunctionalInterface
public interface ParticleGroupRenderState {
    void submit(SubmitNodeCollector collector, CameraRenderState cameraRenderState);
}
