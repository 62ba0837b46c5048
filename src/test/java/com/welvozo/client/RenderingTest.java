/*
 * Boots the mod and lays a stone floor in the server overworld. It adds a watcher player there,
 * then joins a separate ClientLevel with a LocalPlayer that shares the watcher's UUID, and places
 * the camera near the watcher. Entities are spawned in the server level and rendered through
 * StandInClient. The cases count the vertices in the submitted geometry to tell whether a renderer
 * drew anything. The particle case adds particles to the client's particle engine and counts what
 * the RebornParticleGroup submits. Two cases call code directly instead of going through a
 * renderer: the static DragonRenderState.alignMovementTransition, and the mixin's private handler,
 * reached by reflection on an anonymous subclass. Every case uses the static level, owner and
 * client built once in boot.
 */
package com.welvozo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.geckolib.animation.state.AnimationPoint;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.cache.GeckoLibCache;
import com.geckolib.cache.animation.Animation;
import com.geckolib.cache.animation.BoneAnimation;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.constant.DataTickets;
import com.geckolib.loading.math.MathParser;
import com.geckolib.loading.math.value.Variable;
import com.geckolib.renderer.base.GeoRenderState;
import com.welvozo.TestHost;
import com.welvozo.client.particle.DragonDecalParticle;
import com.welvozo.client.particle.DragonQuakeBlockParticle;
import com.welvozo.client.particle.DragonShardParticle;
import com.welvozo.client.particle.DragonShockwaveParticle;
import com.welvozo.client.particle.RebornParticleGroup;
import com.welvozo.entity.DragonSkillEntity;
import com.welvozo.entity.RebornMobEntity;
import com.welvozo.entity.TamedWelvoZoEntity;
import com.welvozo.mixin.client.DragonAnimationQueryMixin;
import com.welvozo.network.DragonMountNetwork;
import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModItems;
import com.welvozo.registry.ModParticles;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.StandInClient;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.FlameParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SmokeParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.StandInHost;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Job 15: the renderers, the geometry particles and the animation-time mixin. */
class RenderingTest {
    private static StandInHost host;
    private static ServerLevel level;
    private static ServerPlayer owner;
    /**
     * Holds only the single stone block set in boot, plus whatever the cases add to it.
     */
    private static ClientLevel client;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(null);
        level = host.overworld();
        TestHost.floor(level, 30);
        owner = host.addPlayer("Watcher", 0.5, 64, -10.5);
        client = new ClientLevel(Level.OVERWORLD);
        // The client level gets only this one block, the floor under the origin, and not the whole
        // server floor.
        client.setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        StandInClient.joinWorld(client, new LocalPlayer(client, owner.getUUID(), "Watcher"));
        // The camera sits two blocks above the watcher's feet at the same x and z.
        StandInClient.camera().setPosition(new Vec3(0.5, 66, -10.5));
    }

    /**
     * Renders at partial tick 0 and counts every submitted vertex. The cases below expect 8 when
     * the renderer drew its shape and 0 when it drew nothing.
     */
    private static int skillVertices(DragonSkillEntity skill) {
        return StandInClient.renderEntity(skill, 0.0F).vertices().size();
    }

    @Test
    void skillRendererSubmitsTheGeometryEachKindCapturedAtExtract() {
        DragonSkillEntity feather = DragonSkillEntity.spawn(level, owner, DragonSkillEntity.FEATHER, new Vec3(0.5, 80, 20.5), new Vec3(0, 0, 0.1), 0, 0, null);
        DragonSkillEntity crystal = DragonSkillEntity.spawn(level, owner, DragonSkillEntity.CRYSTAL, new Vec3(5.5, 90, 5.5), Vec3.ZERO, 64, 0, null);
        DragonSkillEntity spike = DragonSkillEntity.spawn(level, owner, DragonSkillEntity.SPIKE, new Vec3(-5.5, 64, 5.5), Vec3.ZERO, 64, 8, null);
        DragonSkillEntity thunder = DragonSkillEntity.spawn(level, owner, DragonSkillEntity.THUNDER, new Vec3(10.5, 64, 5.5), Vec3.ZERO, 64, 0, null);
        // Traced from the spawn: after 2 ticks the feather and the crystal draw, but the spike and
        // the thunder do not. The spike draws by tick 10 (2 + 8). The thunder draws at tick 26 (10
        // + 16) and has stopped by tick 34.
        host.tick(2);
        assertEquals(8, skillVertices(feather));
        assertEquals(8, skillVertices(crystal));
        assertEquals(0, skillVertices(spike));
        assertEquals(0, skillVertices(thunder));
        // The state is extracted before the entity is discarded.
        EntityRenderState captured = StandInClient.extractEntity(crystal, 0.0F);
        crystal.discard();
        // Submitting the captured state after the discard still gives 8 vertices, so everything
        // drawn is held in the render state and not read from the entity at submit time.
        assertEquals(8, StandInClient.submitEntity(captured).vertices().size());
        host.tick(8);
        assertEquals(8, skillVertices(spike));
        host.tick(16);
        assertEquals(8, skillVertices(thunder));
        host.tick(8);
        assertEquals(0, skillVertices(thunder));
    }

    /**
     * Sums only the custom geometry whose render type's string contains aether_dragon_particles,
     * so any other submitted geometry is not counted.
     */
    private static int groupVertices(SubmitNodeStorage submitted) {
        return submitted.customGeometry().stream().filter(s -> s.renderType().toString().contains("aether_dragon_particles"))
                .mapToInt(s -> s.vertices().size()).sum();
    }

    @Test
    void everyProviderMakesItsParticleAndGeometryParticlesAreSubmittedThroughTheGroup() {
        // A particle in the group that does not capture its own geometry draws nothing there.
        Minecraft.getInstance().particleEngine.add(new Particle(client, 0.5, 65, 0.5) {
            @Override
            public ParticleRenderType getGroup() {
                return RebornParticleGroup.TYPE;
            }
        });
        // A client tick moves newly added particles into their groups, so the size is read only
        // after it.
        StandInClient.tick();
        RebornParticleGroup group = (RebornParticleGroup) Minecraft.getInstance().particleEngine.getGroup(RebornParticleGroup.TYPE);
        assertEquals(1, group.size());
        SubmitNodeStorage alone = StandInClient.renderParticles(0.0F);
        assertEquals(0, groupVertices(alone));
        // Both counts are empty because the particle above overrides getGroup and nothing else.
        assertTrue(alone.blocks().isEmpty());

        // Each options value must make an instance of its class. The BlockParticleOption carries
        // the stone state that the block particle draws.
        Map<ParticleOptions, Class<?>> expected = Map.of(
                ModParticles.FIRE.get(), FlameParticle.class,
                ModParticles.RUNESEFFECT.get(), SmokeParticle.class,
                ModParticles.WHITESMOKE.get(), SmokeParticle.class,
                ModParticles.DRAGON_SHOCKWAVE.get(), DragonShockwaveParticle.class,
                ModParticles.DRAGON_WARNING.get(), DragonShockwaveParticle.class,
                ModParticles.DRAGON_SHARD.get(), DragonShardParticle.class,
                ModParticles.DRAGON_SLASH.get(), DragonDecalParticle.class,
                new BlockParticleOption(ModParticles.DRAGON_QUAKE_BLOCK.get(), Blocks.STONE.defaultBlockState()), DragonQuakeBlockParticle.class);
        // Every kind gets the same position and the same last three arguments, so only the options
        // decide which class is made.
        expected.forEach((options, type) -> assertInstanceOf(type,
                Minecraft.getInstance().particleEngine.createParticle(options, 0.5, 64.2, 0.5, 3.0, 10.0, 0.5)));
        StandInClient.tick();
        // The plain particle added earlier plus five of the eight new ones make 6 in the group.
        assertEquals(6, group.size());
        SubmitNodeStorage submitted = StandInClient.renderParticles(0.0F);
        // Exactly one block submission appears, and its state matches the stone given in the
        // BlockParticleOption.
        assertEquals(1, submitted.blocks().size());
        assertEquals(Blocks.STONE.defaultBlockState(), submitted.blocks().get(0).state());
        // Geometry particles in the group now add vertices, unlike the plain particle alone.
        assertTrue(groupVertices(submitted) > 0);
    }

    @Test
    void dragonRenderersCopyTheBeamAndDrawItFromTheJawOnlyWhenTheModelHasOne() {
        ItemStack flute = new ItemStack(ModItems.ALL.get("aether_dragon_flute").get());
        owner.setItemInHand(InteractionHand.MAIN_HAND, flute);
        // The same flute use and empty-handed interaction as in the mount test bring in the tamed
        // mount.
        owner.gameMode.useItem(owner, level, flute, InteractionHand.MAIN_HAND);
        TamedWelvoZoEntity mount = level.getAllEntities().stream().filter(TamedWelvoZoEntity.class::isInstance)
                .map(TamedWelvoZoEntity.class::cast).findFirst().orElseThrow();
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        owner.interactOn(mount, InteractionHand.MAIN_HAND);
        // The laser payload is handed straight to the server handler as if the owner had sent it.
        // One tick later the mount's laser is on.
        PayloadRegistrar.receiveOnServer(new DragonMountNetwork.LaserPayload(true), owner);
        host.tick(1);
        DragonRenderState state = (DragonRenderState) StandInClient.extractEntity(mount, 0.0F);
        assertTrue(state.beam);
        // Both the beam flag and the beam's end point are copied from the entity when the state is
        // extracted.
        assertEquals(mount.getLaserEnd(), state.beamEnd);
        // With no baked model in the cache, no jaw bone can be found, and no beam geometry is
        // submitted even though beam is true.
        assertTrue(StandInClient.submitEntity(state).customGeometry().stream().noneMatch(s -> s.renderType().toString().contains("beam")));

        GeckoLibCache.getBakedModels().put(Identifier.fromNamespaceAndPath("aether_dragon", "aether_dragon"),
                new BakedGeoModel(List.of(new GeoBone("jaw", null, 0, 40, 16, List.of()))));
        SubmitNodeStorage withJaw = StandInClient.renderEntity(mount, 0.0F);
        assertEquals(8, withJaw.customGeometry().stream().filter(s -> s.renderType().toString().contains("beam"))
                .mapToInt(s -> s.vertices().size()).sum());
        // Clearing the cache keeps this jaw model from reaching later cases, which run in the same
        // JVM.
        GeckoLibCache.getBakedModels().clear();

        RebornMobEntity dragon = ModEntities.MOBS.get("welvozo").get().create(level, EntitySpawnReason.COMMAND);
        dragon.snapTo(10.5, 70, 10.5, 0, 0);
        level.addFreshEntity(dragon);
        // The wild dragon is placed six blocks above the floor and the server is not ticked before
        // the extract.
        DragonRenderState dragonState = (DragonRenderState) StandInClient.extractEntity(dragon, 0.0F);
        assertFalse(dragonState.beam);
        ControllerState[] controllers = dragonState.getGeckolibData(DataTickets.ANIMATION_CONTROLLER_STATES);
        assertEquals("animation.aether_dragon.idle.flying", controllers[0].animationPoint().animation().name());
        // The first controller's animation and its 4 transition ticks are read from the state's
        // GeckoLib data.
        assertEquals(4, controllers[0].transitionTicks());
    }

    @Test
    void movementTransitionIsAlignedOnlyWhileTransitioningToOtherTicks() {
        DragonRenderState renderState = new DragonRenderState();
        AnimationPoint point = new AnimationPoint(new Animation("walk", 1, true, new BoneAnimation[0]), 0.25);
        // A transition time of -1.0 is treated as not transitioning, so the same instance comes
        // back even when 8 ticks are asked for.
        ControllerState idle = new ControllerState(point, null, -1.0, 4, false, null, renderState, Map.of());
        assertSame(idle, DragonRenderState.alignMovementTransition(idle, 8));
        ControllerState switching = new ControllerState(point, null, 0.1, 4, false, null, renderState, Map.of());
        // When transitioning, asking for the 4 ticks the state already has also returns the same
        // instance.
        assertSame(switching, DragonRenderState.alignMovementTransition(switching, 4));
        // Only a different tick count, here 4 to 8, builds a new state. That new state keeps the
        // point and the transition time of 0.1.
        ControllerState aligned = DragonRenderState.alignMovementTransition(switching, 8);
        assertEquals(8, aligned.transitionTicks());
        assertSame(point, aligned.animationPoint());
        assertEquals(0.1, aligned.transitionTime());
    }

    /** The mixin cannot be applied here, so its handler is run directly on a controller state. */
    @Test
    void mixinAnswersAnimTimeForDragonRenderStatesOnly() throws ReflectiveOperationException {
        AnimationPoint point = new AnimationPoint(new Animation("fly", 2, true, new BoneAnimation[0]), 1.5);
        Variable animTime = MathParser.getVariableFor("query.anim_time");
        // For a DragonRenderState with a point, the handler answers anim_time with the point's
        // time, 1.5.
        assertEquals(1.5, query(new DragonRenderState(), point, animTime).getReturnValue());
        // Another variable, a null point, or a render state that is not a DragonRenderState each
        // leave the callback uncancelled.
        assertFalse(query(new DragonRenderState(), point, MathParser.getVariableFor("query.life_time")).isCancelled());
        assertFalse(query(new DragonRenderState(), null, animTime).isCancelled());
        Map<com.geckolib.constant.dataticket.DataTicket<?>, Object> data = new java.util.HashMap<>();
        // A minimal GeoRenderState kept in a plain map serves as a render state that is not a
        // DragonRenderState.
        GeoRenderState other = new GeoRenderState() {
            @Override
            public <D> void addGeckolibData(com.geckolib.constant.dataticket.DataTicket<D> ticket, D value) {
                data.put(ticket, value);
            }

            @Override
            public boolean hasGeckolibData(com.geckolib.constant.dataticket.DataTicket<?> ticket) {
                return data.containsKey(ticket);
            }

            @Override
            public Map<com.geckolib.constant.dataticket.DataTicket<?>, Object> getDataMap() {
                return data;
            }
        };
        assertFalse(query(other, point, animTime).isCancelled());
    }

    private static CallbackInfoReturnable<Double> query(GeoRenderState state, AnimationPoint point, Variable variable) throws ReflectiveOperationException {
        // Extending the mixin class anonymously makes renderState and animationPoint return the
        // given values, so the handler sees them.
        DragonAnimationQueryMixin mixin = new DragonAnimationQueryMixin() {
            @Override
            public GeoRenderState renderState() {
                return state;
            }

            @Override
            public AnimationPoint animationPoint() {
                return point;
            }
        };
        Method handler = DragonAnimationQueryMixin.class.getDeclaredMethod("dragonAnimationTime", Variable.class, CallbackInfoReturnable.class);
        // The handler is not public, so it is looked up by name and parameter types and made
        // accessible before it is invoked.
        handler.setAccessible(true);
        // The callback is made cancellable. In Mixin, setting a return value on a cancellable
        // CallbackInfoReturnable also cancels it, so isCancelled shows whether the handler
        // answered.
        CallbackInfoReturnable<Double> callback = new CallbackInfoReturnable<>("getQueryValue", true);
        handler.invoke(mixin, variable, callback);
        return callback;
    }
}
