/*
 * Registers the client-side entity renderers, GUI overlay, model layer and particle providers on
 * the mod event bus, and defines the renderers it registers. Mob and projectile types are read
 * from the registry maps and matched by key to either a GeckoLib renderer or a vanilla-style
 * renderer. Both beam-drawing GeckoLib renderers follow the same steps: turn on matrix tracking
 * for a mouth bone, run the superclass render, then read that bone's world position. That position
 * and the beam end go to the shared drawBeam helper, which emits two textured quads.
 */
package com.welvozo.client;

import com.welvozo.client.model.ShadayArmorModel;
import com.welvozo.client.particle.DragonDecalParticle;
import com.welvozo.client.particle.DragonQuakeBlockParticle;
import com.welvozo.client.particle.DragonShardParticle;
import com.welvozo.client.particle.DragonShockwaveParticle;
import com.welvozo.client.particle.JawParticle;
import com.welvozo.client.particle.PunchRingParticle;
import com.welvozo.entity.RebornMobEntity;
import com.welvozo.entity.RebornProjectileEntity;
import com.welvozo.entity.TamedWelvoZoEntity;
import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.particle.FlameParticle;
import net.minecraft.client.particle.SmokeParticle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3d;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Subscribes only on the client distribution and on the mod bus, so these static handlers receive
 * registration events rather than gameplay events.
 */
@Mod.EventBusSubscriber(modid = "aether_dragon", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RebornClientEvents {
    private RebornClientEvents() {
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // A mob key that RebornGeoModel.supports accepts gets the GeckoLib renderer, and any other
        // key falls through to the humanoid renderer. A new mob id needs an entry there, and in
        // RebornGeoModel's file switches, to get its own geo model.
        for (Map.Entry<String, RegistryObject<EntityType<RebornMobEntity>>> entry : ModEntities.MOBS.entrySet()) {
            if (RebornGeoModel.supports(entry.getKey())) {
                event.registerEntityRenderer(entry.getValue().get(), RebornGeoRenderer::new);
                continue;
            }
            event.registerEntityRenderer(entry.getValue().get(), RebornMobRenderer::new);
        }
        for (Map.Entry<String, RegistryObject<EntityType<RebornProjectileEntity>>> entry : ModEntities.PROJECTILES.entrySet()) {
            // Only the "shulkercrysta" key gets the spear renderer; every other projectile is
            // drawn as an arrow.
            if (entry.getKey().equals("shulkercrysta")) {
                event.registerEntityRenderer(entry.getValue().get(), PyreSpearProjectileRenderer::new);
            } else {
                event.registerEntityRenderer(entry.getValue().get(), RebornProjectileRenderer::new);
            }
        }
        // These types are registered one by one because they are single registry objects, not
        // entries of the MOBS or PROJECTILES maps.
        event.registerEntityRenderer(ModEntities.TAMED_DRAGON.get(), TamedDragonRenderer::new);
        event.registerEntityRenderer(ModEntities.DRAGON_SKILL.get(), DragonSkillRenderer::new);
        event.registerEntityRenderer(ModEntities.SPIRIT_SKILL.get(), SpiritSkillRenderer::new);
        event.registerEntityRenderer(ModEntities.NAGA_SKILL.get(), NagaSkillRenderer::new);
        event.registerEntityRenderer(ModEntities.GOLEM_SKILL.get(), GolemSkillRenderer::new);
        event.registerEntityRenderer(ModEntities.CRAB_SKILL.get(), CrabSkillRenderer::new);
        event.registerEntityRenderer(ModEntities.SHULKER_SKILL.get(), ShulkerSkillRenderer::new);
    }

    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        // The hint is registered above all other overlays under the id "dragon_mount_hint", and
        // drawing is delegated to DragonMountClientEvents.renderHint.
        event.registerAboveAll("dragon_mount_hint", DragonMountClientEvents::renderHint);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Binds ShadayArmorModel's layer location to its layer factory, so the layer can be looked
        // up when that model is built.
        event.registerLayerDefinition(ShadayArmorModel.LAYER_LOCATION, ShadayArmorModel::createBodyLayer);
    }

    /**
     * Fallback renderer for mobs without a geo model: a HumanoidModel baked from a vanilla layer,
     * with 0.5 passed to the superclass constructor.
     */
    private static final class RebornMobRenderer extends MobRenderer<RebornMobEntity, HumanoidModel<RebornMobEntity>> {
        private RebornMobRenderer(EntityRendererProvider.Context context) {
            super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171223_)), 0.5F);
        }

        @Override
        public ResourceLocation m_5478_(RebornMobEntity entity) {
            // The texture file is named by the entity's getTextureName, so it must exist under
            // textures/entities/ in the aether_dragon namespace.
            return new ResourceLocation("aether_dragon", "textures/entities/" + entity.getTextureName() + ".png");
        }
    }

    /**
     * GeckoLib renderer for supported mobs. When the entity reports an active dragon, naga or
     * shulker beam, it draws that beam from a mouth bone after the model is rendered.
     */
    private static final class RebornGeoRenderer extends GeoEntityRenderer<RebornMobEntity> {
        private static final ResourceLocation DRAGON_BEAM = new ResourceLocation("aether_dragon",
                "textures/entity/dragon_skill/dragon_beam.png");
        private static final ResourceLocation NAGA_BEAM = new ResourceLocation("aether_dragon",
                "textures/entity/naga_skill/naga_beam.png");
        private static final ResourceLocation SHULKER_BEAM = new ResourceLocation("aether_dragon",
                "textures/entity/shulker_skill/shulker_beam.png");

        private RebornGeoRenderer(EntityRendererProvider.Context context) {
            super(context, new RebornGeoModel());
            // Sets the inherited f_114477_ field to 0.5 after construction.
            this.f_114477_ = 0.5F;
        }

        @Override
        public void m_7392_(RebornMobEntity entity, float yaw, float partialTick, PoseStack poseStack,
                           MultiBufferSource buffers, int light) {
            boolean nagaBeam = entity.isNagaBeamActive();
            boolean shulkerBeam = entity.isShulkerBeamActive();
            // Any of the three beam flags turns on beam drawing; the checks below only choose
            // which bone and texture are used.
            boolean beam = entity.isDragonBeamActive() || nagaBeam || shulkerBeam;
            String boneName = "jaw";
            ResourceLocation texture = DRAGON_BEAM;
            if (nagaBeam) {
                boneName = "mouth";
                texture = NAGA_BEAM;
            }
            // This is checked after the naga case, so if both naga and shulker beams are active
            // the shulker texture wins. Both use the "mouth" bone, while the dragon beam starts at
            // "jaw".
            if (shulkerBeam) {
                boneName = "mouth";
                texture = SHULKER_BEAM;
            }
            // Copied into a local that is never reassigned so the lambdas below can capture it;
            // boneName itself is reassigned and could not be captured.
            String bone = boneName;
            if (beam) {
                // GeckoLib records a bone's world position only when tracking matrices are
                // enabled, so this must run before the superclass render that computes it.
                this.model.getBone(bone).ifPresent(b -> b.setTrackingMatrices(true));
            }
            super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
            if (beam) {
                ResourceLocation beamTexture = texture;
                // Runs after the model render so getWorldPosition reflects this frame's pose; if
                // the bone is absent, no beam is drawn.
                this.model.getBone(bone).ifPresent(b -> renderDragonBeam(entity, yaw, partialTick, poseStack, buffers,
                        b.getWorldPosition(), beamTexture));
            }
        }

        /**
         * Turns the tracked bone position and the entity's beam end into coordinates relative to
         * the origin (ox, oy, oz). It passes them to drawBeam together with a camera position in
         * the same frame.
         */
        private void renderDragonBeam(RebornMobEntity entity, float entityYaw, float partialTick,
                                      PoseStack poseStack, MultiBufferSource buffers, Vector3d jaw,
                                      ResourceLocation texture) {
            // ox, oy and oz come from partialTick, f_19854_ and m_20185_ and their y and z
            // counterparts. The same origin is subtracted from every point below, so all of them
            // share one frame.
            double ox = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double oy = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double oz = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

            Vec3 worldStart = new Vec3(jaw.x, jaw.y, jaw.z);
            Vec3 start = worldStart.m_82492_(ox, oy, oz);
            Vec3 worldEnd = entity.getDragonBeamEnd();
            Vec3 end = worldEnd.m_82492_(ox, oy, oz);
            if (entity.getIdPath().equals("eldershulker")) {
                // Point the beam along the body yaw, keeping the target's horizontal distance and height
                Vec3 delta = worldEnd.m_82546_(worldStart);
                double horizontalLength = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
                // Multiplying the yaw by π/180 converts degrees to radians, so 90 becomes about
                // 1.5708.
                float renderYaw = entityYaw * ((float) Math.PI / 180.0F);
                Vec3 direction = new Vec3(-Mth.m_14031_(renderYaw), 0.0D, Mth.m_14089_(renderYaw));
                // Example: with delta (3, 2, 4) the horizontal length is 5, so end lies 5 units
                // from start along direction and then 2 units higher, whatever the target's actual
                // bearing.
                end = start.m_82549_(direction.m_82490_(horizontalLength)).m_82520_(0.0D, delta.f_82480_, 0.0D);
            }
            // The camera position gets the same origin offset so drawBeam can orient the quads
            // against it.
            Vec3 cam = this.f_114476_.f_114358_.m_90583_().m_82492_(ox, oy, oz);
            // f_19797_ plus partialTick gives a steadily rising time value that drives the texture
            // scroll and the width pulse.
            drawBeam(cam, entity.f_19797_ + partialTick, poseStack, buffers, start, end, texture);
        }
    }

    /**
     * Draws the beam as two quads from start to end, a wide one of 2.4 and a narrow one of 1.0
     * units before pulsing. Each quad has u running 0 to 1 across its width and v scrolling along
     * its length.
     */
    private static void drawBeam(Vec3 cam, float time, PoseStack poseStack, MultiBufferSource buffers,
                                 Vec3 start, Vec3 end, ResourceLocation texture) {
        Vec3 dir = end.m_82546_(start);
        double length = dir.m_82553_();
        // Beams shorter than 0.5 units are skipped, which also avoids building side from a
        // near-zero direction.
        if (length < 0.5D) {
            return;
        }

        // side is derived from dir and the vector from start to the camera, then scaled to unit
        // length, so the quad widths come from the width values alone.
        Vec3 side = dir.m_82537_(cam.m_82546_(start)).m_82541_();
        // The scroll grows more negative over time, reaching -7 at time 20, which shifts v along
        // the beam every frame.
        float scroll = -time * 0.35F;
        // The width factor is 1 plus 0.12 times a time-dependent term, so both quads swell and
        // shrink together.
        float pulse = 1.0F + Mth.m_14031_(time * 0.9F) * 0.12F;
        // One texture repeat per 4 units of length: a 10-unit beam spans v from scroll to scroll +
        // 2.5.
        float vLength = (float) (length / 4.0D);

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110488_(texture));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // Both widths go into the same buffer, wide first. Each pass emits start-left,
        // start-right, end-right and end-left to close one quad.
        for (float width : new float[]{2.4F * pulse, 1.0F * pulse}) {
            Vec3 s = side.m_82490_(width * 0.5F);
            DragonSkillRenderer.vertex(consumer, pose, normal, (float) (start.f_82479_ - s.f_82479_),
                    (float) (start.f_82480_ - s.f_82480_), (float) (start.f_82481_ - s.f_82481_), 0.0F, scroll);
            DragonSkillRenderer.vertex(consumer, pose, normal, (float) (start.f_82479_ + s.f_82479_),
                    (float) (start.f_82480_ + s.f_82480_), (float) (start.f_82481_ + s.f_82481_), 1.0F, scroll);
            DragonSkillRenderer.vertex(consumer, pose, normal, (float) (end.f_82479_ + s.f_82479_),
                    (float) (end.f_82480_ + s.f_82480_), (float) (end.f_82481_ + s.f_82481_), 1.0F, scroll + vLength);
            DragonSkillRenderer.vertex(consumer, pose, normal, (float) (end.f_82479_ - s.f_82479_),
                    (float) (end.f_82480_ - s.f_82480_), (float) (end.f_82481_ - s.f_82481_), 0.0F, scroll + vLength);
        }
    }

    /**
     * GeckoLib renderer for the tamed dragon with fixed geo, texture and animation files. While
     * isLaserActive is true, it also draws the mount laser from the "jaw" bone.
     */
    private static final class TamedDragonRenderer extends GeoEntityRenderer<TamedWelvoZoEntity> {
        private static final ResourceLocation MOUNT_BEAM = new ResourceLocation("aether_dragon",
                "textures/entity/dragon_skill/dragon_beam.png");

        private TamedDragonRenderer(EntityRendererProvider.Context context) {
            super(context, new GeoModel<>() {
                @Override
                public ResourceLocation getModelResource(TamedWelvoZoEntity entity) {
                    return new ResourceLocation("aether_dragon", "geo/aether_dragon.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(TamedWelvoZoEntity entity) {
                    return new ResourceLocation("aether_dragon", "textures/entities/dragon.png");
                }

                @Override
                public ResourceLocation getAnimationResource(TamedWelvoZoEntity entity) {
                    return new ResourceLocation("aether_dragon", "animations/aether_dragon.animation.json");
                }
            });
            // The inherited f_114477_ field is set to 2.0, four times the mob renderer's value.
            this.f_114477_ = 2.0F;
        }

        @Override
        public void m_7392_(TamedWelvoZoEntity entity, float yaw, float partialTick,
                           PoseStack poseStack, MultiBufferSource buffers, int light) {
            boolean laser = entity.isLaserActive();
            if (laser) {
                // Tracking must be switched on before super.m_7392_ so the jaw's world position is
                // filled in for this frame.
                this.model.getBone("jaw").ifPresent(b -> b.setTrackingMatrices(true));
            }
            super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
            if (!laser) {
                return;
            }
            this.model.getBone("jaw").ifPresent(b -> {
                double ox = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
                double oy = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
                double oz = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
                Vector3d jaw = b.getWorldPosition();
                Vec3 start = new Vec3(jaw.x, jaw.y, jaw.z).m_82492_(ox, oy, oz);
                // Unlike the elder shulker beam, the laser end is used as given, with no yaw
                // adjustment.
                Vec3 end = entity.getLaserEnd().m_82492_(ox, oy, oz);
                Vec3 cam = this.f_114476_.f_114358_.m_90583_().m_82492_(ox, oy, oz);
                drawBeam(cam, entity.f_19797_ + partialTick, poseStack, buffers, start, end, MOUNT_BEAM);
            });
        }

        @Override
        public boolean m_5523_(TamedWelvoZoEntity entity, Frustum frustum,
                                    double camX, double camY, double camZ) {
            // While the laser is active this returns true without consulting the superclass
            // frustum check; otherwise the superclass result is used.
            return entity.isLaserActive() || super.m_5523_(entity, frustum, camX, camY, camZ);
        }
    }

    /**
     * Draws every projectile except the "shulkercrysta" key as a vanilla arrow.
     */
    private static final class RebornProjectileRenderer extends ArrowRenderer<RebornProjectileEntity> {
        private RebornProjectileRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public ResourceLocation m_5478_(RebornProjectileEntity entity) {
            // The texture is the vanilla arrow texture for every entity, whatever its key.
            return new ResourceLocation("minecraft", "textures/entity/projectiles/arrow.png");
        }
    }

    /**
     * Many particle types share provider classes. Every *_RING type uses
     * DragonShockwaveParticle.Provider, and every warning type except DRAGON_WARNING uses
     * PlainWarningProvider.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.FIRE.get(), FlameParticle.Provider::new);
        event.registerSpriteSet(ModParticles.RUNESEFFECT.get(), SmokeParticle.Provider::new);
        event.registerSpriteSet(ModParticles.WHITESMOKE.get(), SmokeParticle.Provider::new);
        event.registerSpriteSet(ModParticles.DRAGON_SHOCKWAVE.get(), DragonShockwaveParticle.Provider::new);
        event.registerSpriteSet(ModParticles.DRAGON_SHARD.get(), DragonShardParticle.Provider::new);
        event.registerSpriteSet(ModParticles.DRAGON_WARNING.get(), DragonShockwaveParticle.WarningProvider::new);
        event.registerSpriteSet(ModParticles.DRAGON_SLASH.get(), DragonDecalParticle.SlashProvider::new);
        // The quake block particle is registered with registerSpecial and a single provider
        // instance, so unlike every other type here it gets no sprite set.
        event.registerSpecial(ModParticles.DRAGON_QUAKE_BLOCK.get(), new DragonQuakeBlockParticle.Provider());
        event.registerSpriteSet(ModParticles.SPIRIT_RING.get(), DragonShockwaveParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SPIRIT_WARNING.get(), DragonShockwaveParticle.PlainWarningProvider::new);
        event.registerSpriteSet(ModParticles.SPIRIT_SLASH.get(), DragonDecalParticle.SlashProvider::new);
        event.registerSpriteSet(ModParticles.SPIRIT_SHARD.get(), DragonShardParticle.Provider::new);
        event.registerSpriteSet(ModParticles.GOLEM_RING.get(), DragonShockwaveParticle.Provider::new);
        event.registerSpriteSet(ModParticles.GOLEM_WARNING.get(), DragonShockwaveParticle.PlainWarningProvider::new);
        event.registerSpriteSet(ModParticles.GOLEM_SHARD.get(), DragonShardParticle.Provider::new);
        event.registerSpriteSet(ModParticles.GOLEM_PUNCH.get(), PunchRingParticle.Provider::new);
        event.registerSpriteSet(ModParticles.NAGA_RING.get(), DragonShockwaveParticle.Provider::new);
        event.registerSpriteSet(ModParticles.NAGA_WARNING.get(), DragonShockwaveParticle.PlainWarningProvider::new);
        event.registerSpriteSet(ModParticles.NAGA_SLASH.get(), DragonDecalParticle.SlashProvider::new);
        event.registerSpriteSet(ModParticles.NAGA_BITE.get(), JawParticle.BiteProvider::new);
        event.registerSpriteSet(ModParticles.SALT_RING.get(), DragonShockwaveParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SALT_WARNING.get(), DragonShockwaveParticle.PlainWarningProvider::new);
        event.registerSpriteSet(ModParticles.SALT_SHARD.get(), DragonShardParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SALT_SPRAY.get(), DragonShardParticle.ShortProvider::new);
        event.registerSpriteSet(ModParticles.CRAB_PINCH.get(), JawParticle.PinchProvider::new);
        event.registerSpriteSet(ModParticles.SHULKER_RING.get(), DragonShockwaveParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SHULKER_WARNING.get(), DragonShockwaveParticle.PlainWarningProvider::new);
        event.registerSpriteSet(ModParticles.SHULKER_SPARK.get(), DragonShardParticle.Provider::new);
        event.registerSpriteSet(ModParticles.PYRE_RING.get(), DragonShockwaveParticle.Provider::new);
        event.registerSpriteSet(ModParticles.PYRE_EMBER.get(), DragonShardParticle.Provider::new);
    }
}
