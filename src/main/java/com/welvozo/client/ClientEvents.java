/*
 * Static handlers for client setup events, each registering one kind of client resource. Renderers
 * are bound to the mob, skill and tamed dragon entity types, and the mount hint is added as a GUI
 * layer. Adult and baby layer definitions of the armour model, one client extension for three
 * armour pieces, a particle group and the particle providers follow. Every handler reads registry
 * holders with get(), so it only works when the events fire after those entries exist.
 */
package com.welvozo.client;

import com.welvozo.client.model.ShadayArmorModel;
import com.welvozo.client.particle.DragonDecalParticle;
import com.welvozo.client.particle.DragonQuakeBlockParticle;
import com.welvozo.client.particle.DragonShardParticle;
import com.welvozo.client.particle.DragonShockwaveParticle;
import com.welvozo.client.particle.RebornParticleGroup;
import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModItems;
import com.welvozo.registry.ModParticles;

import net.minecraft.client.particle.FlameParticle;
import net.minecraft.client.particle.SmokeParticle;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleGroupsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

public final class ClientEvents {
    private ClientEvents() {}

    /**
     * Each get() here assumes its entry is already registered. The lookup for "welvozo" would
     * throw if that key were missing.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The mob type comes from the MOBS map by name, whereas the other two are dedicated
        // holders.
        event.registerEntityRenderer(ModEntities.MOBS.get("welvozo").get(), DragonRenderer::new);
        event.registerEntityRenderer(ModEntities.DRAGON_SKILL.get(), DragonSkillRenderer::new);
        event.registerEntityRenderer(ModEntities.TAMED_DRAGON.get(), TamedDragonRenderer::new);
    }

    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // registerAboveAll draws the hint over every other HUD layer. renderHint itself decides
        // each frame whether anything is drawn.
        event.registerAboveAll(
                Identifier.fromNamespaceAndPath("aether_dragon", "dragon_mount_hint"),
                DragonMountClientEvents::renderHint);
    }

    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The same body-layer builder serves both locations; false yields the adult layer and true
        // the baby layer.
        event.registerLayerDefinition(ShadayArmorModel.LAYER_LOCATION, () -> ShadayArmorModel.createBodyLayer(false));
        event.registerLayerDefinition(ShadayArmorModel.BABY_LAYER_LOCATION, () -> ShadayArmorModel.createBodyLayer(true));
    }

    public static void registerItemExtensions(RegisterClientExtensionsEvent event) {
        // The helmet, chestplate and leggings share one client extension. Boots are not included.
        event.registerItem(new ShadayArmorClientExtensions(), new Item[]{ModItems.ALL.get("shaday_helmet").get(), ModItems.ALL.get("shaday_chestplate").get(), ModItems.ALL.get("shaday_leggings").get()});
    }

    public static void registerParticleGroups(RegisterParticleGroupsEvent event) {
        // The group type is paired with its constructor, so the client creates group instances on
        // demand.
        event.register(RebornParticleGroup.TYPE, RebornParticleGroup::new);
    }

    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // The fire, rune and white-smoke types reuse vanilla flame and smoke providers, so they
        // look and move like those vanilla particles, only with their own sprites.
        event.registerSpriteSet(ModParticles.FIRE.get(), FlameParticle.Provider::new);
        event.registerSpriteSet(ModParticles.RUNESEFFECT.get(), SmokeParticle.Provider::new);
        event.registerSpriteSet(ModParticles.WHITESMOKE.get(), SmokeParticle.Provider::new);
        event.registerSpriteSet(ModParticles.DRAGON_SHOCKWAVE.get(), DragonShockwaveParticle.Provider::new);
        event.registerSpriteSet(ModParticles.DRAGON_SHARD.get(), DragonShardParticle.Provider::new);
        // The warning type uses a second provider defined in the shockwave particle class rather
        // than a class of its own.
        event.registerSpriteSet(ModParticles.DRAGON_WARNING.get(), DragonShockwaveParticle.WarningProvider::new);
        event.registerSpriteSet(ModParticles.DRAGON_SLASH.get(), DragonDecalParticle.SlashProvider::new);
        // registerSpecial takes a ready provider instance with no sprite set, unlike the
        // registerSpriteSet calls above.
        event.registerSpecial(ModParticles.DRAGON_QUAKE_BLOCK.get(), new DragonQuakeBlockParticle.Provider());
    }
}
