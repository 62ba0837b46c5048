package com.geckolib.animation.state;

import com.geckolib.loading.math.value.Variable;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Stand-in for GeckoLib's ControllerState: a controller's animation as captured for one frame,
 * with the query values its math reads.
 */
public record ControllerState(@Nullable AnimationPoint animationPoint, @Nullable AnimationPoint prevAnimationPoint,
        double transitionTime, int transitionTicks, boolean additive, @Nullable Object easingOverride,
        GeoRenderState renderState, Map<Variable, Double> queryValues) {
    /** The value of a query variable for this frame; 0 when it was not captured. */
    public double getQueryValue(Variable variable) {
        Double value = queryValues.get(variable);
        return value == null ? 0.0D : value;
    }
}
