/*
 * Mod entry point: NeoForge constructs this class with the mod event bus and container, and the
 * constructor wires everything up. It registers the common config, hands each deferred register to
 * the bus, and adds listeners for entity attributes and network payloads. Client-only listeners
 * are added only on the physical client. Attribute creation covers each mob in ModEntities.MOBS
 * plus the tamed dragon.
 */
package com.welvozo;

import com.welvozo.client.ClientEvents;
import com.welvozo.client.DragonMountClientEvents;
import com.welvozo.entity.RebornMobEntity;
import com.welvozo.entity.TamedWelvoZoEntity;
import com.welvozo.network.DragonMountNetwork;
import com.welvozo.registry.ModBlocks;
import com.welvozo.registry.ModCreativeTabs;
import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModItems;
import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@Mod(WelvoZo.MOD_ID)
public final class WelvoZo {
    public static final String MOD_ID = "aether_dragon";

    public WelvoZo(IEventBus bus, ModContainer container) {
        // The spec comes from DragonCombatConfig and the file name from MOD_ID, which gives
        // aether_dragon-common.toml.
        container.registerConfig(ModConfig.Type.COMMON, DragonCombatConfig.SPEC, MOD_ID + "-common.toml");
        ModBlocks.BLOCKS.register(bus);
        ModEntities.ENTITIES.register(bus);
        ModItems.ITEMS.register(bus);
        ModCreativeTabs.register(bus);
        ModParticles.PARTICLES.register(bus);
        ModSounds.SOUNDS.register(bus);
        bus.addListener(this::registerAttributes);
        bus.addListener(DragonMountNetwork::register);

        // This block is guarded by the physical side so that a dedicated server never registers
        // the rendering, particle or GUI listeners.
        if (FMLEnvironment.getDist().isClient()) {
            bus.addListener(ClientEvents::registerRenderers);
            bus.addListener(ClientEvents::registerParticles);
            bus.addListener(ClientEvents::registerParticleGroups);
            bus.addListener(ClientEvents::registerLayerDefinitions);
            bus.addListener(ClientEvents::registerItemExtensions);
            bus.addListener(ClientEvents::registerGuiLayers);
            // These two listeners go on the game bus, NeoForge.EVENT_BUS, because tick and
            // interaction events are not mod-bus events. The listeners above are registration
            // events on the mod bus.
            NeoForge.EVENT_BUS.addListener(DragonMountClientEvents::onClientTick);
            NeoForge.EVENT_BUS.addListener(DragonMountClientEvents::onInteraction);
        }
    }

    private void registerAttributes(EntityAttributeCreationEvent event) {
        for (var entry : ModEntities.MOBS.entrySet()) {
            // Each mob's attribute set is built from its registry key, so every entry in MOBS gets
            // the values createAttributes chooses for that key.
            event.put(entry.getValue().get(), RebornMobEntity.createAttributes(entry.getKey()).build());
        }
        event.put(ModEntities.TAMED_DRAGON.get(), TamedWelvoZoEntity.createAttributes().build());
    }
}
