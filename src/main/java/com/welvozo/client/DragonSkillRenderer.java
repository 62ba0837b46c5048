/*
 * Draws skill entities as full-bright textured quads chosen by the entity's kind value. During
 * extraction, geometry is written into a new GeometryCapture used as the buffer source, built from
 * a fresh pose stack. At submit time the capture is replayed with the frame's pose stack. Kinds 1,
 * 2 and 4 build crossed quads with drawCross; any other kind draws a camera-facing lightning
 * column while its flash is positive. The static vertex helper is also used by the dragon beam.
 */
package com.welvozo.client;

import com.welvozo.entity.DragonSkillEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** 技能实体渲染器：按种类绘制羽刃、晶体、尖刺与雷电。 */
public class DragonSkillRenderer extends EntityRenderer<DragonSkillEntity, SkillRenderState> {
	private static final Identifier FEATHER =
			Identifier.fromNamespaceAndPath("aether_dragon", "textures/entity/dragon_skill/dragon_feather.png");
	private static final Identifier CRYSTAL =
			Identifier.fromNamespaceAndPath("aether_dragon", "textures/entity/dragon_skill/dragon_crystal.png");
	private static final Identifier LIGHTNING =
			Identifier.fromNamespaceAndPath("aether_dragon", "textures/entity/dragon_skill/dragon_lightning.png");
	/**
	 * Packed light value given to every vertex, whatever light value extractGeometry receives.
	 */
	private static final int FULL_BRIGHT = 0xF000F0;

	public DragonSkillRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public SkillRenderState createRenderState() {
		return new SkillRenderState();
	}

	@Override
	public void extractRenderState(DragonSkillEntity entity, SkillRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// A new capture on every extraction, so geometry from an earlier frame is never replayed.
		state.geometry = new GeometryCapture();
		// The fresh stack keeps the captured geometry in entity-local space; placement in the
		// world comes from the stack supplied at submit.
		extractGeometry(entity, entity.getYRot(), partialTick, new PoseStack(), state.geometry, state.lightCoords);
	}

	@Override
	public void submit(SkillRenderState state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState cameraState) {
		super.submit(state, poseStack, nodeCollector, cameraState);
		state.geometry.submit(poseStack, nodeCollector);
	}

	private void extractGeometry(DragonSkillEntity entity, float yaw, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffers, int light) {
		switch (entity.getKind()) {
			case 1 -> {
				poseStack.pushPose();
				// Orients the feather along its interpolated yaw (offset by -90) and pitch, then
				// spins it about X by 25 degrees per tick. At tick 4 with partialTicks 0.5, the
				// spin is 112.5 degrees.
				poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTicks, entity.yRotO, entity.getYRot()) - 90.0f));
				poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partialTicks, entity.xRotO, entity.getXRot())));
				poseStack.mulPose(Axis.XP.rotationDegrees((entity.tickCount + partialTicks) * 25.0f));
				VertexConsumer buffer = buffers.getBuffer(RenderTypes.entityCutout(FEATHER));
				// 两次正交绘制形成十字面片。
				drawCross(poseStack, buffer, -1.0f, 1.0f, -1.0f, 1.0f, true);
				poseStack.popPose();
			}
			case 2 -> {
				poseStack.pushPose();
				// The crystal turns about the vertical axis by 12 degrees per tick.
				poseStack.mulPose(Axis.YP.rotationDegrees((entity.tickCount + partialTicks) * 12.0f));
				VertexConsumer buffer = buffers.getBuffer(RenderTypes.entityCutout(CRYSTAL));
				drawCross(poseStack, buffer, -0.9f, 0.9f, 0.0f, 3.6f, false);
				poseStack.popPose();
			}
			case 4 -> {
				float height = entity.getSpikeHeight(partialTicks);
				if (height > 0.0f) {
					poseStack.pushPose();
					// Multiplying the id by 37 gives each spike a fixed yaw that differs between
					// neighbouring ids.
					poseStack.mulPose(Axis.YP.rotationDegrees(entity.getId() * 37.0f));
					// Together with the negative Y scale, this maps the quad's 0..3 span to 3h..0.
					// With height 0.5 the spike reaches from the ground to 1.5, drawn upside down.
					poseStack.translate(0.0, 3.0f * height, 0.0);
					poseStack.scale(1.0f, -height, 1.0f);
					VertexConsumer buffer = buffers.getBuffer(RenderTypes.entityCutout(CRYSTAL));
					drawCross(poseStack, buffer, -0.8f, 0.8f, 0.0f, 3.0f, false);
					poseStack.popPose();
				}
			}
			default -> {
				// Covers kind 3 and any other unlisted value.
				float flash = entity.getThunderFlash(partialTicks);
				if (flash > 0.0f) {
					renderLightning(entity, partialTicks, poseStack, buffers, flash);
				}
			}
		}
	}

	/**
	 * Draws the same quad twice, the second copy turned 90 degrees, so it stays visible from any
	 * side. Horizontal mode rotates about X and lays b along x; vertical mode rotates about Y and
	 * lays a along x with b upward.
	 */
	private static void drawCross(PoseStack poseStack, VertexConsumer buffer, float aMin, float aMax, float bMin,
			float bMax, boolean horizontal) {
		for (int i = 0; i < 2; i++) {
			poseStack.pushPose();
			if (horizontal) {
				poseStack.mulPose(Axis.XP.rotationDegrees(i * 90.0f));
			} else {
				poseStack.mulPose(Axis.YP.rotationDegrees(i * 90.0f));
			}
			Matrix4f pose = poseStack.last().pose();
			Matrix3f normal = poseStack.last().normal();
			if (horizontal) {
				vertex(buffer, pose, normal, bMin, aMin, 0.0f, 0.0f, 1.0f);
				vertex(buffer, pose, normal, bMax, aMin, 0.0f, 1.0f, 1.0f);
				vertex(buffer, pose, normal, bMax, aMax, 0.0f, 1.0f, 0.0f);
				vertex(buffer, pose, normal, bMin, aMax, 0.0f, 0.0f, 0.0f);
			} else {
				vertex(buffer, pose, normal, aMin, bMin, 0.0f, 0.0f, 1.0f);
				vertex(buffer, pose, normal, aMax, bMin, 0.0f, 1.0f, 1.0f);
				vertex(buffer, pose, normal, aMax, bMax, 0.0f, 1.0f, 0.0f);
				vertex(buffer, pose, normal, aMin, bMax, 0.0f, 0.0f, 0.0f);
			}
			poseStack.popPose();
		}
	}

	private void renderLightning(DragonSkillEntity entity, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffers, float flash) {
		// The column faces the camera only in the horizontal plane, so just the x and z offsets
		// are used.
		Vec3 cam = this.entityRenderDispatcher.camera.position();
		double ex = Mth.lerp(partialTicks, entity.xo, entity.getX());
		double ez = Mth.lerp(partialTicks, entity.zo, entity.getZ());
		float dx = (float)(cam.x - ex);
		float dz = (float)(cam.z - ez);
		float len = Mth.sqrt(dx * dx + dz * dz);
		// With the camera straight above, the offsets are near zero; using 1 avoids dividing by
		// zero and leaves the width collapsed.
		if (len < 0.001f) {
			len = 1.0f;
		}
		float[] widths = {2.6f * flash, 1.0f * flash};
		// Steps v0 through 0, 0.25, 0.5 and 0.75, one step per tick, while the 40-block column
		// spans two texture heights.
		float v0 = (entity.tickCount % 4) * 0.25f;
		VertexConsumer buffer = buffers.getBuffer(RenderTypes.eyes(LIGHTNING));
		Matrix4f pose = poseStack.last().pose();
		Matrix3f normal = poseStack.last().normal();
		for (float width : widths) {
			// A horizontal vector perpendicular to the camera direction, scaled to half the width.
			// With dx 3, dz 4 and width 2.6, it gives sx -1.04 and sz 0.78, a length of 1.3.
			float sx = -dz / len * width * 0.5f;
			float sz = dx / len * width * 0.5f;
			vertex(buffer, pose, normal, -sx, 0.0f, -sz, 0.0f, v0 + 2.0f);
			vertex(buffer, pose, normal, sx, 0.0f, sz, 1.0f, v0 + 2.0f);
			vertex(buffer, pose, normal, sx, 40.0f, sz, 1.0f, v0);
			vertex(buffer, pose, normal, -sx, 40.0f, -sz, 0.0f, v0);
		}
	}

	/**
	 * Every vertex gets opaque white, no overlay, FULL_BRIGHT light and normal (0,1,0), so callers
	 * vary only position and UV.
	 */
	static void vertex(VertexConsumer buffer, Matrix4f pose, Matrix3f normal, float x, float y, float z, float u, float v) {
		buffer.addVertex(pose, x, y, z)
				.setColor(255, 255, 255, 255)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(FULL_BRIGHT)
				.setNormal(0.0f, 1.0f, 0.0f);
	}

	@Override
	public boolean shouldRender(DragonSkillEntity entity, Frustum frustum, double x, double y, double z) {
		// Frustum culling is skipped, so every skill entity is rendered even when its position
		// lies outside the view.
		return true;
	}

	/**
	 * Always the feather texture, whatever the kind; extractGeometry picks the textures actually
	 * drawn.
	 */
	public Identifier getTextureLocation(DragonSkillEntity entity) {
		return FEATHER;
	}
}
