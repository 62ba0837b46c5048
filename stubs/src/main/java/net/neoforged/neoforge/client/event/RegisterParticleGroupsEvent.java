package net.neoforged.neoforge.client.event;

import java.util.function.Function;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's RegisterParticleGroupsEvent: registers the group made for a particle render type. */
public class RegisterParticleGroupsEvent extends Event implements IModBusEvent {
    private final ParticleEngine particleEngine;

    public RegisterParticleGroupsEvent(ParticleEngine particleEngine) {
        this.particleEngine = particleEngine;
    }

    public void register(ParticleRenderType renderType, Function<ParticleEngine, ParticleGroup<?>> factory) {
        particleEngine.registerGroup(renderType, factory);
    }
}
