/*
 * Renders the dragon entity through GeckoLib, adding a glowing beam that starts at the jaw bone
 * and, when debug logging is on, snapshots of the animation state. During extraction it copies the
 * beam flag and end point into DragonRenderState. It replaces the movement controller's entry in
 * the controller-state array. If the entity asks for a debug sample, it also records entity and
 * controller details. At submit time it logs the pose if a sample was taken, submits the beam,
 * then hands off to the normal GeckoLib model submission.
 */
package com.welvozo.client;

import com.welvozo.entity.RebornMobEntity;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.state.AnimationPoint;
import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.cache.animation.BoneAnimation;
import com.geckolib.cache.animation.KeyframeStack;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.constant.DataTickets;
import com.geckolib.loading.math.MathParser;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.util.RenderUtil;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/** 光环界神龙渲染器。 */
public final class DragonRenderer extends GeoEntityRenderer<RebornMobEntity, DragonRenderState> {
	private static final Logger ANIMATION_LOGGER = LogUtils.getLogger();
	private static final Identifier BEAM_TEXTURE = Identifier.fromNamespaceAndPath("aether_dragon", "textures/entity/dragon_skill/dragon_beam.png");
	/**
	 * Derived from the eyes pipeline but with additive blending, so beam pixels add brightness to
	 * what lies behind them instead of replacing it.
	 */
	private static final RenderPipeline BEAM_PIPELINE = RenderPipelines.EYES.toBuilder()
			.withLocation(Identifier.fromNamespaceAndPath("aether_dragon", "pipeline/dragon_beam"))
			.withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
			.build();
	/**
	 * Binds the beam texture to Sampler0 and sorts vertices on upload, so the two overlapping beam
	 * quads are ordered before drawing.
	 */
	private static final RenderType BEAM_RENDER_TYPE = RenderType.create("aether_dragon_beam",
			RenderSetup.builder(BEAM_PIPELINE)
					.withTexture("Sampler0", BEAM_TEXTURE)
					.sortOnUpload()
					.createRenderSetup());
	/**
	 * Bones whose posed rotations go into the final debug line; a name the model lacks is logged
	 * as "missing".
	 */
	private static final String[] DEBUG_BONES = {
			"dragon", "hip", "body", "body2", "wing_left_master", "wing_left", "wing_left2", "wingtip_left",
			"wing_right_master", "wing_right3", "wing_right4", "wingtip_right"
	};

	public DragonRenderer(EntityRendererProvider.Context context) {
		super(context, new DragonModel<>());
		this.shadowRadius = 0.5F;
	}

	@Override
	public DragonRenderState createRenderState(RebornMobEntity entity, Void relatedData) {
		return new DragonRenderState();
	}

	@Override
	public void extractRenderState(RebornMobEntity entity, DragonRenderState renderState, float partialTick) {
		super.extractRenderState(entity, renderState, partialTick);
		alignMovementTransitions(renderState);
		renderState.beam = entity.isDragonBeamActive();
		renderState.beamEnd = entity.getDragonBeamEnd();
		boolean paused = Minecraft.getInstance().isPaused();
		// The logger check comes first, so the entity hook and all the string building are skipped
		// unless debug output would actually be written.
		renderState.debugSample = ANIMATION_LOGGER.isDebugEnabled() && entity.shouldCaptureDragonPoseDebug(paused);
		if (renderState.debugSample) {
			renderState.debugEntity = entity.getUUID();
			renderState.debugTick = entity.tickCount;
			renderState.debugSkill = entity.getDragonSkill();
			renderState.debugSkillTicks = entity.getClientDragonSkillTicks();
			renderState.debugPhaseTwo = entity.isDragonPhaseTwo();
			renderState.debugTransitioning = entity.isDragonTransitioning();
			renderState.debugAlive = entity.isAlive();
			renderState.debugPaused = paused;
			renderState.debugHealth = entity.getHealth();
			renderState.debugVelocity = entity.getDeltaMovement();
			// Builds one bracketed entry per controller, such as
			// "movement[play=...,clip=...,time=...] ". The clip is null when the controller has no
			// current animation point.
			StringBuilder controllers = new StringBuilder();
			if (renderState.hasGeckolibData(DataTickets.ANIMATABLE_MANAGER)) {
				AnimatableManager<?> manager = renderState.getGeckolibData(DataTickets.ANIMATABLE_MANAGER);
				for (AnimationController<?> controller : manager.getAnimationControllers().values()) {
					var point = controller.getCurrentAnimationPoint();
					controllers.append(controller.getName())
							.append("[play=").append(controller.getPlayState())
							.append(",clip=").append(point == null ? null : point.animation().name())
							.append(",time=").append(controller.getCurrentAnimationTime())
							.append(",timeline=").append(controller.getCurrentTimelineTime())
							.append(",speed=").append(controller.getAnimationSpeed())
							.append(",finished=").append(controller.hasAnimationFinished())
							.append(",triggered=").append(controller.isPlayingTriggeredAnimation())
							.append("] ");
				}
			}
			renderState.debugControllers = controllers.toString();
		}
	}

	@Override
	public void submitRenderTasks(RenderPassInfo<DragonRenderState> passInfo, OrderedSubmitNodeCollector nodeCollector, RenderType renderType) {
		DragonRenderState renderState = passInfo.renderState();
		if (renderState.debugSample) {
			logDragonPose(passInfo);
		}
		// The beam is submitted through the same collector before the model's own render tasks.
		submitJawBeam(passInfo, nodeCollector);
		super.submitRenderTasks(passInfo, nodeCollector, renderType);
	}

	/**
	 * Looks for array entries whose animation point is the very object the "movement" controller
	 * is currently playing. Each match is replaced with the result of
	 * DragonRenderState.alignMovementTransition. Entries that do not match are left as they are.
	 */
	static void alignMovementTransitions(DragonRenderState renderState) {
		if (renderState.hasGeckolibData(DataTickets.ANIMATION_CONTROLLER_STATES)) {
			AnimatableManager<?> manager = renderState.getGeckolibData(DataTickets.ANIMATABLE_MANAGER);
			AnimationController<?> movement = manager.getAnimationControllers().get("movement");
			ControllerState[] sources = renderState.getGeckolibData(DataTickets.ANIMATION_CONTROLLER_STATES);
			for (int index = 0; index < sources.length; index++) {
				ControllerState source = sources[index];
				// Uses reference equality, so only the entry built from that exact point matches.
				// If the manager has no "movement" controller, nothing is replaced.
				if (movement != null && source.animationPoint() == movement.getCurrentAnimationPoint()) {
					// The array taken from the render state is written in place, so later readers
					// of ANIMATION_CONTROLLER_STATES see the replaced state.
					sources[index] = DragonRenderState.alignMovementTransition(source, movement.getTransitionTicks());
				}
			}
		}
	}

	/**
	 * Finds the world position of the jaw bone and submits the beam from there. Nothing is drawn
	 * when the beam is off, when the model has no "jaw" bone, or when no position was produced.
	 */
	static void submitJawBeam(RenderPassInfo<DragonRenderState> passInfo, OrderedSubmitNodeCollector nodeCollector) {
		DragonRenderState renderState = passInfo.renderState();
		if (renderState.beam) {
			// A one-element array lets the lambda hand its result out, because captured locals
			// must be effectively final.
			Vec3[] start = new Vec3[1];
			passInfo.model().getBone("jaw").ifPresent(bone -> {
				// Runs with the bones posed for this frame, so the jaw position follows the
				// current animation.
				passInfo.renderPosed(() -> {
					PoseStack stack = passInfo.poseStack();
					stack.pushPose();
					RenderUtil.transformToBone(stack, bone);
					// Takes the jaw's pose relative to the pre-render matrix. It turns that into a
					// position and adds the entity's render position, which gives a world-space
					// start point.
					Matrix4f pose = RenderUtil.extractPoseFromRoot(stack.last().pose(), passInfo.getPreRenderMatrixState());
					start[0] = RenderUtil.renderPoseToPosition(pose, 1.0f, 1.0f, 1.0f).add(renderState.x, renderState.y, renderState.z);
					// Popping restores the stack, so the jaw transform does not leak into the
					// model render that follows.
					stack.popPose();
				});
			});
			// Still null if the jaw bone is missing or the posed callback did not run.
			if (start[0] != null) {
				// 以渲染前的矩阵为基准提交光束几何。
				PoseStack beamPose = new PoseStack();
				// Seeding from the pre-render pose keeps bone transforms out of the beam. Its
				// vertices are given relative to the entity origin.
				beamPose.last().set(passInfo.getPreRenderMatrixPose());
				submitBeam(renderState, start[0], beamPose, nodeCollector, passInfo.cameraState());
			}
		}
	}

	/**
	 * Writes one entity snapshot line, then one line per controller-state source, plus a
	 * transition line for sources whose transition time is non-negative. It ends with one posed
	 * bone-angle line.
	 */
	private static void logDragonPose(RenderPassInfo<DragonRenderState> passInfo) {
		DragonRenderState renderState = passInfo.renderState();
		// Logged as null when the render state carries no instance id.
		Long instance = renderState.hasGeckolibData(DataTickets.ANIMATABLE_INSTANCE_ID)
				? renderState.getGeckolibData(DataTickets.ANIMATABLE_INSTANCE_ID) : null;
		ANIMATION_LOGGER.debug("Aether Dragon render snapshot: entity={}, instance={}, tick={}, renderAge={}, paused={}, alive={}, skill={}, skillTicks={}, phaseTwo={}, transitioning={}, beam={}, health={}, position={},{},{}, velocity={}, bodyYawDegrees={}, controllers={}",
				renderState.debugEntity, instance, renderState.debugTick, renderState.getAnimatableAge(), renderState.debugPaused, renderState.debugAlive,
				renderState.debugSkill, renderState.debugSkillTicks, renderState.debugPhaseTwo, renderState.debugTransitioning,
				renderState.beam, renderState.debugHealth, renderState.x, renderState.y, renderState.z, renderState.debugVelocity,
				renderState.bodyRot, renderState.debugControllers);
		if (renderState.hasGeckolibData(DataTickets.ANIMATION_CONTROLLER_STATES)) {
			ControllerState[] sources = renderState.getGeckolibData(DataTickets.ANIMATION_CONTROLLER_STATES);
			var animTime = MathParser.getVariableFor("query.anim_time");
			for (int index = 0; index < sources.length; index++) {
				ControllerState source = sources[index];
				var point = source.animationPoint();
				var previous = source.prevAnimationPoint();
				// The copy below uses transition time -1.0, the same value this check treats as no
				// transition.
				if (source.transitionTime() >= 0.0) {
					// 用上一动画点构造状态，以读取其 anim_time。
					var previousState = previous == null ? null : new ControllerState(
							previous, null, -1.0, source.transitionTicks(), source.additive(), source.easingOverride(),
							source.renderState(), source.queryValues());
					ANIMATION_LOGGER.debug("Aether Dragon transition source: entity={}, tick={}, sourceIndex={}, transitionTicks={}, previousClipTimeSeconds={}, previousQueryAnimTimeSeconds={}, currentQueryAnimTimeSeconds={}",
							renderState.debugEntity, renderState.debugTick, index, source.transitionTicks(),
							previous == null ? null : previous.animTime(), previousState == null ? null : previousState.getQueryValue(animTime),
							source.getQueryValue(animTime));
				}
				// The query anim_time is logged only when this source's query map holds that
				// variable; otherwise it is null.
				ANIMATION_LOGGER.debug("Aether Dragon pose source: entity={}, tick={}, sourceIndex={}, animation={}, previousAnimation={}, clipTimeSeconds={}, queryAnimTimeSeconds={}, transitionTimeSeconds={}, transitionTicks={}, additive={}, wingTracks={}, previousWingTracks={}",
						renderState.debugEntity, renderState.debugTick, index, point == null ? null : point.animation().name(),
						previous == null ? null : previous.animation().name(), point == null ? null : point.animTime(),
						source.queryValues().containsKey(animTime) ? source.getQueryValue(animTime) : null,
						source.transitionTime(), source.transitionTicks(), source.additive(), wingTracks(point), wingTracks(previous));
			}
		}
		// Each bone is written as "name=x,y,z;" in radians, for example "hip=0.0,0.1,0.0;". A bone
		// with no model entry or no frame snapshot shows "missing".
		passInfo.renderPosed(() -> {
			StringBuilder pose = new StringBuilder();
			for (String name : DEBUG_BONES) {
				GeoBone bone = passInfo.model().getBone(name).orElse(null);
				BoneSnapshot snapshot = bone == null ? null : bone.frameSnapshot;
				pose.append(name).append('=');
				if (snapshot == null) {
					pose.append("missing");
				} else {
					pose.append(snapshot.getRotX()).append(',').append(snapshot.getRotY()).append(',').append(snapshot.getRotZ());
				}
				pose.append(';');
			}
			ANIMATION_LOGGER.debug("Aether Dragon final bone pose: entity={}, tick={}, boneAnglesRadians={}",
					renderState.debugEntity, renderState.debugTick, pose);
		});
	}

	/**
	 * Lists, for each animated bone whose name starts with "wing", how many rotation keyframes it
	 * has on x, y and z. An example is "wing_left[3,0,2] ". It returns "none" for a null point and
	 * an empty string when no wing bone is animated.
	 */
	private static String wingTracks(AnimationPoint point) {
		if (point == null) {
			return "none";
		}
		StringBuilder tracks = new StringBuilder();
		for (BoneAnimation bone : point.animation().boneAnimations()) {
			if (bone.boneName().startsWith("wing")) {
				KeyframeStack rotation = bone.rotationKeyFrames();
				tracks.append(bone.boneName()).append('[')
						.append(rotation.xKeyframes().length).append(',')
						.append(rotation.yKeyframes().length).append(',')
						.append(rotation.zKeyframes().length).append("] ");
			}
		}
		return tracks.toString();
	}

	/**
	 * Draws two quads along the segment from the jaw to the beam end, in coordinates relative to
	 * the entity origin.
	 */
	private static void submitBeam(DragonRenderState renderState, Vec3 worldStart, PoseStack poseStack, OrderedSubmitNodeCollector nodeCollector, CameraRenderState cameraState) {
		Vec3 origin = new Vec3(renderState.x, renderState.y, renderState.z);
		// Both ends are moved into origin-relative space to match the pose stack seeded from the
		// pre-render matrix.
		Vec3 start = worldStart.subtract(origin);
		Vec3 end = renderState.beamEnd.subtract(origin);
		Vec3 direction = end.subtract(start);
		double length = direction.length();
		// Beams shorter than half a block are skipped. This also keeps a near-zero direction out
		// of the cross product below.
		if (length < 0.5) {
			return;
		}
		Vec3 toCamera = cameraState.pos.subtract(origin).subtract(start);
		// The side vector is perpendicular to both the beam and the line toward the camera, so
		// each quad turns its face to the viewer around the beam axis.
		Vec3 side = direction.cross(toCamera).normalize();
		// Scrolls the texture along the beam over time. At ageInTicks 20, scroll is -7.0.
		float scroll = -renderState.ageInTicks * 0.35F;
		// Oscillates between 0.88 and 1.12 in width scale.
		float pulse = 1.0F + Mth.sin(renderState.ageInTicks * 0.9F) * 0.12F;
		if (renderState.debugSample) {
			ANIMATION_LOGGER.debug("Aether Dragon beam render: entity={}, tick={}, pipeline={}, blend=ONE_PLUS_ONE, worldStart={}, worldEnd={}, length={}, scroll={}, pulse={}",
					renderState.debugEntity, renderState.debugTick, BEAM_PIPELINE.getLocation(), worldStart, renderState.beamEnd, length, scroll, pulse);
		}
		nodeCollector.submitCustomGeometry(poseStack, BEAM_RENDER_TYPE, (pose, buffer) -> {
			// A wide outer quad and a narrow inner one. With pulse 1.12 they are 2.688 and 1.12
			// blocks wide, and the additive overlap brightens the core.
			for (float width : new float[]{2.4F * pulse, 1.0F * pulse}) {
				Vec3 half = side.scale(width * 0.5F);
				// Corners run start-minus-side, start-plus-side, end-plus-side, end-minus-side,
				// forming one quad outline.
				Vec3[] corners = {start.subtract(half), start.add(half), end.add(half), end.subtract(half)};
				for (int i = 0; i < 4; i++) {
					Vec3 point = corners[i];
					float u = i == 0 || i == 3 ? 0.0F : 1.0F;
					// v goes from scroll at the start to scroll plus length/4 at the end, so one
					// texture height spans four blocks; a 10-block beam covers 2.5.
					float v = scroll + (i >= 2 ? (float)(length / 4.0) : 0.0F);
					DragonSkillRenderer.vertex(buffer, pose.pose(), pose.normal(), (float)point.x, (float)point.y, (float)point.z, u, v);
				}
			}
		});
	}
}
