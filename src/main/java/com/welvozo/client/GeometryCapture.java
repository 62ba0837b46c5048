package com.welvozo.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.state.BlockState;

/** 提取阶段记录几何，提交阶段回放：提交的状态不再引用实体或粒子。 */
public final class GeometryCapture implements MultiBufferSource {
	/**
	 * LinkedHashMap keeps render types in the order they were first requested, so submit replays
	 * them in that order.
	 */
	private final Map<RenderType, CapturedBuffer> buffers = new LinkedHashMap<>();
	private final List<CapturedBlock> blocks = new ArrayList<>();

	/**
	 * Hands out one buffer per render type, so repeated requests add to the same geometry. Positions
	 * written through a matrix are stored already transformed.
	 */
	@Override
	public VertexConsumer getBuffer(RenderType renderType) {
		return buffers.computeIfAbsent(renderType, type -> new CapturedBuffer());
	}

	/**
	 * Keeps the block state with a copy of the current pose, so later changes to the stack do not
	 * reach the recorded block.
	 */
	public void renderBlock(BlockState state, PoseStack poseStack, int light, int overlay) {
		blocks.add(new CapturedBlock(state, poseStack.last().copy(), light, overlay));
	}

	/**
	 * Replays everything on top of the given pose: one custom geometry per render type that received
	 * vertices, then each block. Render types that were requested but never written are skipped.
	 */
	public void submit(PoseStack poseStack, SubmitNodeCollector collector) {
		for (Map.Entry<RenderType, CapturedBuffer> entry : buffers.entrySet()) {
			List<CapturedVertex> vertices = entry.getValue().vertices;
			if (vertices.isEmpty()) {
				continue;
			}
			// The callback reads the vertex list when the collector runs it, not as it stood at
			// this call.
			collector.submitCustomGeometry(poseStack, entry.getKey(), (pose, buffer) -> {
				for (CapturedVertex vertex : vertices) {
					// Positions were already transformed when they were recorded, and the replay
					// pose is applied on top of them. Normals are only transformed here.
					buffer.addVertex(pose.pose(), vertex.x, vertex.y, vertex.z)
							.setColor(vertex.color)
							.setUv(vertex.u, vertex.v)
							.setOverlay(vertex.overlay)
							.setLight(vertex.light)
							.setNormal(pose, vertex.normalX, vertex.normalY, vertex.normalZ);
				}
			});
		}
		for (CapturedBlock block : blocks) {
			// The push and pop leave the caller's stack as it was after each block.
			poseStack.pushPose();
			// The recorded pose is composed onto the replay pose. The normal matrix is composed
			// too, so block shading follows the same rotation.
			poseStack.last().pose().mul(block.pose().pose());
			poseStack.last().normal().mul(block.pose().normal());
			collector.submitBlock(poseStack, block.state(), block.light(), block.overlay(), 0);
			poseStack.popPose();
		}
	}

	private record CapturedBlock(BlockState state, PoseStack.Pose pose, int light, int overlay) {
	}

	/**
	 * One recorded vertex. Attributes a caller never sets keep these defaults: opaque white, no
	 * overlay, full brightness and an upward normal.
	 */
	private static final class CapturedVertex {
		private final float x;
		private final float y;
		private final float z;
		private int color = 0xFFFFFFFF;
		private float u;
		private float v;
		private int overlay = OverlayTexture.NO_OVERLAY;
		private int light = 0xF000F0;
		private float normalX;
		private float normalY = 1.0f;
		private float normalZ;

		private CapturedVertex(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	/** Each setter applies to the vertex most recently started with addVertex. */
	private static final class CapturedBuffer implements VertexConsumer {
		private final List<CapturedVertex> vertices = new ArrayList<>();
		private CapturedVertex current;

		@Override
		public VertexConsumer addVertex(float x, float y, float z) {
			// Calling any setter before the first addVertex throws NullPointerException, because
			// current is still null.
			current = new CapturedVertex(x, y, z);
			vertices.add(current);
			return this;
		}

		@Override
		public VertexConsumer setColor(int red, int green, int blue, int alpha) {
			// The masks keep out-of-range values from spilling into the next channel. For example,
			// (255, 128, 0, 255) packs to 0xFFFF8000.
			current.color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
			return this;
		}

		@Override
		public VertexConsumer setUv(float u, float v) {
			current.u = u;
			current.v = v;
			return this;
		}

		@Override
		public VertexConsumer setUv1(int u, int v) {
			// u goes in the low 16 bits and v in the high 16 bits. For example, u 0 and v 10 give
			// 0xA0000.
			current.overlay = u | v << 16;
			return this;
		}

		@Override
		public VertexConsumer setUv2(int u, int v) {
			// This is the same packing as overlay. For example, u 0xF0 and v 0xF0 give the default
			// 0xF000F0.
			current.light = u | v << 16;
			return this;
		}

		@Override
		public VertexConsumer setNormal(float x, float y, float z) {
			current.normalX = x;
			current.normalY = y;
			current.normalZ = z;
			return this;
		}
	}
}
