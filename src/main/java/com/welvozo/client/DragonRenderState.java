/*
 * Entity render state that also implements GeckoLib's render state by storing GeckoLib data in its
 * own map keyed by data ticket. Besides the living-entity fields, it carries a beam flag with its
 * end point and a set of debug snapshot values.
 */
package com.welvozo.client;

import com.geckolib.animation.state.ControllerState;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.phys.Vec3;

public final class DragonRenderState extends LivingEntityRenderState implements GeoRenderState {
    boolean beam;
    Vec3 beamEnd = Vec3.ZERO;
    boolean debugSample;
    boolean debugPaused;
    boolean debugPhaseTwo;
    boolean debugTransitioning;
    boolean debugAlive;
    UUID debugEntity;
    int debugTick;
    int debugSkill;
    int debugSkillTicks;
    float debugHealth;
    Vec3 debugVelocity;
    String debugControllers;
    /**
     * put overwrites an earlier value for the same ticket. getDataMap returns this same live map,
     * not a copy.
     */
    private final Map<DataTicket<?>, Object> geckolibData = new HashMap<>();

    /**
     * Returns the controller unchanged when its transition time is negative or NaN, since the
     * negated comparison catches NaN too. It also does so when its transition ticks already match.
     * Otherwise it copies every field and replaces only the transition ticks.
     */
    public static ControllerState alignMovementTransition(ControllerState controller, int ticks) {
        if (!(controller.transitionTime() >= 0.0) || controller.transitionTicks() == ticks) return controller;
        return new ControllerState(
                controller.animationPoint(),
                controller.prevAnimationPoint(),
                controller.transitionTime(),
                ticks,
                controller.additive(),
                controller.easingOverride(),
                controller.renderState(),
                controller.queryValues());
    }

    @Override
    public <D> void addGeckolibData(DataTicket<D> ticket, D data) {
        geckolibData.put(ticket, data);
    }

    @Override
    public boolean hasGeckolibData(DataTicket<?> ticket) {
        return geckolibData.containsKey(ticket);
    }

    @Override
    public Map<DataTicket<?>, Object> getDataMap() {
        return geckolibData;
    }
}
