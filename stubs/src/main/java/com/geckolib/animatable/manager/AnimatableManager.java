/*
 * Holds an animatable's controllers by name in registration order, filled once when the manager is
 * built; this stub keeps no other state for the animatable.
 */
package com.geckolib.animatable.manager;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for GeckoLib's AnimatableManager: an animatable's controllers by name. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(controllers);
    }

    /** Starts a triggerable animation on the named controller, or on any controller that has it. */
    public boolean tryTriggerAnimation(String controllerName, String animName) {
        if (controllerName != null) {
            AnimationController<T> controller = controllers.get(controllerName);
            return controller != null && controller.tryTriggerAnimation(animName);
        }
        return controllers.values().stream().anyMatch(controller -> controller.tryTriggerAnimation(animName));
    }

    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        private ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public ControllerRegistrar add(AnimationController<?> controller) {
            ((Map) manager.controllers).put(controller.getName(), controller);
            return this;
        }
    }
}
