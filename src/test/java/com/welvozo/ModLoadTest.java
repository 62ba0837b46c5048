/*
 * Boots the host once without config text, then checks exact sizes of whole built-in registries
 * alongside the types of specific entries. Any added or removed registration in those registries
 * changes these counts. The client test checks renderers, particle providers, baked armour layers,
 * item extensions and GUI layers.
 */
package com.welvozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvozo.block.AureateLeavesBlock;
import com.welvozo.block.SpecialSpawnerBlock;
import com.welvozo.client.DragonRenderer;
import com.welvozo.client.DragonSkillRenderer;
import com.welvozo.client.ShadayArmorClientExtensions;
import com.welvozo.client.TamedDragonRenderer;
import com.welvozo.client.model.ShadayArmorModel;
import com.welvozo.client.particle.RebornParticleGroup;
import com.welvozo.item.ShadayArmorItem;
import com.welvozo.item.WelvoZoFluteItem;
import com.welvozo.network.DragonMountNetwork;
import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModItems;
import com.welvozo.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.StandInClient;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 1: what the mod registers when the host loads it on the client dist. */
class ModLoadTest {
    @BeforeAll
    static void boot() {
        TestHost.boot(null);
    }

    /**
     * Every id here is looked up in the namespace WelvoZo.MOD_ID.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(WelvoZo.MOD_ID, path);
    }

    @Test
    void commonRegistrationsAreInPlace() {
        // The 18 blocks are matched by exactly 18 BlockItems among the items below.
        assertEquals(18, BuiltInRegistries.BLOCK.size());
        assertInstanceOf(SpecialSpawnerBlock.class, BuiltInRegistries.BLOCK.getOptional(id("dragonspawner")).orElseThrow());
        assertInstanceOf(AureateLeavesBlock.class, BuiltInRegistries.BLOCK.getOptional(id("aureateleaves")).orElseThrow());
        // Each item key is looked up again, and only entries that are BlockItems are counted.
        assertEquals(18, BuiltInRegistries.ITEM.keySet().stream().filter(key -> BuiltInRegistries.ITEM.getOptional(key).orElseThrow() instanceof BlockItem).count());
        assertInstanceOf(ShadayArmorItem.class, BuiltInRegistries.ITEM.getOptional(id("shaday_chestplate")).orElseThrow());
        assertInstanceOf(WelvoZoFluteItem.class, BuiltInRegistries.ITEM.getOptional(id("aether_dragon_flute")).orElseThrow());
        // The cast throws ClassCastException if the spawn egg entry is not a SpawnEggItem. For a
        // fresh stack, the egg must name the welvozo type.
        SpawnEggItem egg = (SpawnEggItem) ModItems.ALL.get("welvozo_spawn_egg").get();
        assertEquals(ModEntities.MOBS.get("welvozo").get(), egg.getType(new ItemStack(egg)));
        // Of the 23 items, 18 are block items, which leaves five others, among them the
        // chestplate, the flute and the spawn egg.
        assertEquals(23, BuiltInRegistries.ITEM.size());

        // The three entity types are the welvozo mob, the tamed dragon and the skill entity.
        assertEquals(3, BuiltInRegistries.ENTITY_TYPE.size());
        assertTrue(DefaultAttributes.hasSupplier(ModEntities.MOBS.get("welvozo").get()));
        assertTrue(DefaultAttributes.hasSupplier(ModEntities.TAMED_DRAGON.get()));
        // The skill entity has no default attribute supplier, unlike the two dragons.
        assertFalse(DefaultAttributes.hasSupplier(ModEntities.DRAGON_SKILL.get()));
        assertEquals(id("dragon_skill"), BuiltInRegistries.ENTITY_TYPE.getKey(ModEntities.DRAGON_SKILL.get()));

        // Exact counts: 30 particle types, 115 sound events and one creative tab.
        assertEquals(30, BuiltInRegistries.PARTICLE_TYPE.size());
        assertEquals(115, BuiltInRegistries.SOUND_EVENT.size());
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id("victorymmm")));
        assertEquals(1, BuiltInRegistries.CREATIVE_MODE_TAB.size());
        // The laser payload must be registered in the direction that reaches the server.
        assertTrue(PayloadRegistrar.isRegisteredToServer(DragonMountNetwork.LaserPayload.TYPE));
    }

    @Test
    void clientRegistrationsAreInPlace() {
        // The renderer map is keyed by entity type, and each of the three types must map to its
        // own renderer class.
        var renderers = StandInClient.entityRenderDispatcher().renderers();
        assertInstanceOf(DragonRenderer.class, renderers.get(ModEntities.MOBS.get("welvozo").get()));
        assertInstanceOf(DragonSkillRenderer.class, renderers.get(ModEntities.DRAGON_SKILL.get()));
        assertInstanceOf(TamedDragonRenderer.class, renderers.get(ModEntities.TAMED_DRAGON.get()));

        var engine = Minecraft.getInstance().particleEngine;
        // Each of these eight particle types needs a provider; the failure message gives the
        // type's registry key.
        for (ParticleType<?> type : new ParticleType<?>[]{ModParticles.FIRE.get(), ModParticles.RUNESEFFECT.get(), ModParticles.WHITESMOKE.get(),
                ModParticles.DRAGON_SHOCKWAVE.get(), ModParticles.DRAGON_SHARD.get(), ModParticles.DRAGON_WARNING.get(),
                ModParticles.DRAGON_SLASH.get(), ModParticles.DRAGON_QUAKE_BLOCK.get()}) {
            assertTrue(engine.hasProvider(type), String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(type)));
        }
        assertTrue(engine.hasGroupFactory(RebornParticleGroup.TYPE));

        // Both the main and the baby armour layer must bake to a model.
        assertNotNull(Minecraft.getInstance().getEntityModels().bakeLayer(ShadayArmorModel.LAYER_LOCATION));
        assertNotNull(Minecraft.getInstance().getEntityModels().bakeLayer(ShadayArmorModel.BABY_LAYER_LOCATION));
        // The leggings item must carry ShadayArmorClientExtensions as its client extensions.
        assertInstanceOf(ShadayArmorClientExtensions.class, IClientItemExtensions.of(ModItems.ALL.get("shaday_leggings").get()));
        // The mount hint must be the first GUI layer registered, so a layer registered ahead of it
        // fails this check.
        assertEquals(id("dragon_mount_hint"), StandInClient.guiLayers().get(0).id());
    }
}
