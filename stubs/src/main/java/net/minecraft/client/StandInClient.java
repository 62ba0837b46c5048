package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleGroupsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The host's part for the client, in the stand-in (not part of the game): posts the client
 * registration events on the mod bus and keeps what they register where the client reads it,
 * enters and leaves a world, runs client ticks, clicks the attack key, draws the HUD layers, and
 * renders entities and particles into a recording collector that a test reads back.
 */
public final class StandInClient {
    private static List<RegisterGuiLayersEvent.NamedLayer> guiLayers = List.of();

    private StandInClient() {
    }

    /**
     * Posts RegisterRenderers, RegisterLayerDefinitions, RegisterParticleProvidersEvent,
     * RegisterParticleGroupsEvent, RegisterClientExtensionsEvent and RegisterGuiLayersEvent on the
     * mod bus, then bakes the model layers and makes the entity renderers, as a resource load does.
     */
    public static void start(IEventBus modBus) {
        Minecraft minecraft = Minecraft.getInstance();
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        EntityRenderersEvent.RegisterLayerDefinitions layers = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        modBus.post(new RegisterParticleGroupsEvent(minecraft.particleEngine));
        modBus.post(new RegisterClientExtensionsEvent());
        guiLayers = modBus.post(new RegisterGuiLayersEvent()).getLayers();

        Map<ModelLayerLocation, LayerDefinition> definitions = new LinkedHashMap<>();
        layers.getLayerDefinitions().forEach((location, supplier) -> definitions.put(location, supplier.get()));
        minecraft.setEntityModels(new EntityModelSet(definitions));
        minecraft.getEntityRenderDispatcher().createRenderers(renderers.getRenderers(), minecraft.getEntityModels());
    }

    /** Enters the level as the player: the player joins the level, and a connection opens. */
    public static void joinWorld(ClientLevel level, LocalPlayer player) {
        Minecraft.getInstance().setLevel(level, player);
        if (level.getEntity(player.getId()) == null) {
            level.addFreshEntity(player);
        }
    }

    public static void leaveWorld() {
        Minecraft.getInstance().disconnect();
    }

    /** One client tick: the level and the particles (unless paused), then ClientTickEvent.Post on the game bus. */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (minecraft.level != null && !minecraft.isPaused()) {
            minecraft.level.tick();
            minecraft.particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A click of the attack key: the interaction event the game posts before attacking, as listeners left it. */
    public static InputEvent.InteractionKeyMappingTriggered pressAttack() {
        Minecraft minecraft = Minecraft.getInstance();
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, minecraft.options.keyAttack, InteractionHand.MAIN_HAND));
    }

    /** Draws every registered HUD layer, in order, on a GUI of that size; the result holds the text drawn. */
    public static GuiGraphicsExtractor renderGui(int width, int height, float partialTick) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(width, height);
        DeltaTracker deltaTracker = runsNormally -> partialTick;
        for (RegisterGuiLayersEvent.NamedLayer layer : guiLayers) {
            layer.layer().render(graphics, deltaTracker);
        }
        return graphics;
    }

    /** The HUD layers registered, in drawing order. */
    public static List<RegisterGuiLayersEvent.NamedLayer> guiLayers() {
        return guiLayers;
    }

    /** The camera used for rendering; place it with setPosition and setRotation. */
    public static Camera camera() {
        return Minecraft.getInstance().getEntityRenderDispatcher().camera;
    }

    public static CameraRenderState cameraState() {
        Camera camera = camera();
        CameraRenderState state = new CameraRenderState();
        state.pos = camera.position();
        state.orientation.set(camera.rotation());
        state.initialized = true;
        return state;
    }

    /** The entity's render state for this frame, made by its registered renderer. */
    public static EntityRenderState extractEntity(Entity entity, float partialTick) {
        return Minecraft.getInstance().getEntityRenderDispatcher().extractEntity(entity, partialTick);
    }

    /** Submits a render state (placed relative to the camera) into a fresh recording collector. */
    public static SubmitNodeStorage submitEntity(EntityRenderState state) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        Minecraft.getInstance().getEntityRenderDispatcher().submit(state, cameraState(), new PoseStack(), storage);
        return storage;
    }

    /** Extract, then submit, one entity. */
    public static SubmitNodeStorage renderEntity(Entity entity, float partialTick) {
        return submitEntity(extractEntity(entity, partialTick));
    }

    /** Extracts every particle group with the camera, then submits them into a fresh recording collector. */
    public static SubmitNodeStorage renderParticles(float partialTick) {
        ParticleEngine engine = Minecraft.getInstance().particleEngine;
        SubmitNodeStorage storage = new SubmitNodeStorage();
        engine.submit(engine.extract(new Frustum(), camera(), partialTick), storage, cameraState());
        return storage;
    }

    public static EntityRenderDispatcher entityRenderDispatcher() {
        return Minecraft.getInstance().getEntityRenderDispatcher();
    }
}
