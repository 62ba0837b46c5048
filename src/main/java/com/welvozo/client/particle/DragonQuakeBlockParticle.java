/*
 * Animates a block state popping up and falling back. The particle starts at baseY with an upward
 * speed, heavy gravity pulls it down, and it is removed once it is back at or below its start
 * height. Instead of a sprite it renders a full block model into the shared GeometryCapture. The
 * block leans toward a random tilt as it rises and is lit from the cell above its block position.
 */
package com.welvozo.client.particle;

import com.welvozo.client.GeometryCapture;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class DragonQuakeBlockParticle extends Particle implements CapturedParticle {

    private final BlockState state;
    private final BlockPos blockPos;
    private final double baseY;
    private final float tiltX;
    private final float tiltZ;

    protected DragonQuakeBlockParticle(ClientLevel level, double x, double y, double z, double yd, BlockState state) {
        super(level, x, y, z);
        this.state = state;
        // The cube spans x..x+1 in render space, so its cell is taken from the cube's centre.
        this.blockPos = BlockPos.containing(x + 0.5D, y + 0.5D, z + 0.5D);
        this.baseY = y;
        this.xd = 0.0D;
        this.yd = yd;
        this.zd = 0.0D;
        this.gravity = 1.6F;
        // Friction 1.0 leaves velocity undamped; without collision the block can sink, hence the
        // height check in tick.
        this.friction = 1.0F;
        this.hasPhysics = false;
        this.lifetime = 40;
        // Each random tilt lies in -15 to +15 degrees.
        this.tiltX = (this.random.nextFloat() - 0.5F) * 30.0F;
        this.tiltZ = (this.random.nextFloat() - 0.5F) * 30.0F;
    }

    @Override
    public void tick() {
        super.tick();
        // The particle starts exactly at baseY, so the first ticks are skipped to let it rise
        // before the landing check can remove it.
        if (this.age > 2 && this.y <= this.baseY) {
            this.remove();
        }
    }

    @Override
    public void extractGeometry(GeometryCapture capture, Camera camera, float partialTicks) {
        Vec3 camPos = camera.position();
        double x = Mth.lerp(partialTicks, this.xo, this.x) - camPos.x();
        // Height is clamped so the block is never drawn below its start.
        double y = Math.max(this.baseY, Mth.lerp(partialTicks, this.yo, this.y)) - camPos.y();
        double z = Mth.lerp(partialTicks, this.zo, this.z) - camPos.z();

        float rise = (float) ((y + camPos.y()) - this.baseY);
        // Tilt ramps with height and reaches full strength at 2/3 of a block: a rise of 0.33 gives
        // half of tiltX and tiltZ.
        float tilt = Mth.clamp(rise * 1.5F, 0.0F, 1.0F);

        PoseStack poseStack = new PoseStack();
        // The rotations and the 0.98 scale happen about the cube's centre, then the origin moves
        // back to its corner for block rendering.
        poseStack.translate(x + 0.5D, y + 0.5D, z + 0.5D);
        poseStack.mulPose(Axis.XP.rotationDegrees(this.tiltX * tilt));
        poseStack.mulPose(Axis.ZP.rotationDegrees(this.tiltZ * tilt));
        poseStack.scale(0.98F, 0.98F, 0.98F);
        poseStack.translate(-0.5D, -0.5D, -0.5D);

        int light = LevelRenderer.getLightCoords(this.level, this.blockPos.above());
        capture.renderBlock(this.state, poseStack, light, OverlayTexture.NO_OVERLAY);
    }

    @Override
    public ParticleRenderType getGroup() {
        return RebornParticleGroup.TYPE;
    }

    public static final class Provider implements ParticleProvider<BlockParticleOption> {
        @Override
        public Particle createParticle(BlockParticleOption options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            return new DragonQuakeBlockParticle(level, x, y, z, yd, options.getState());
        }
    }
}
