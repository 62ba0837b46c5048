/*
 * Contract for particles that write their geometry into a shared GeometryCapture each frame.
 */
package com.welvozo.client.particle;

import com.welvozo.client.GeometryCapture;

import net.minecraft.client.Camera;

public interface CapturedParticle {
    void extractGeometry(GeometryCapture capture, Camera camera, float partialTicks);
}
