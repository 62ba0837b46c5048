package com.geckolib.animatable;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for GeckoLib's GeoEntity. Triggering an animation starts it on this entity's own
 * manager; the stand-in has no clients to send it to.
 */
public interface GeoEntity extends GeoAnimatable {
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).tryTriggerAnimation(controllerName, animName);
    }
}
