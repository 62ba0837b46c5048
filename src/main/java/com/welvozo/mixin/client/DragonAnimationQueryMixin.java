/*
 * Hooks into GeckoLib's controller state so that, for a DragonRenderState with an animation point
 * present, the variable query.anim_time resolves to that point's animTime and the normal lookup is
 * skipped. Any other render state or variable, or a null animation point, falls through to the
 * original getQueryValue. The shadowed methods give access to the controller's render state and
 * point.
 */
package com.welvozo.mixin.client;

import com.welvozo.client.DragonRenderState;
import com.geckolib.animation.state.AnimationPoint;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.loading.math.value.Variable;
import com.geckolib.renderer.base.GeoRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ControllerState.class, remap = false)
public abstract class DragonAnimationQueryMixin {

    @Shadow
    public abstract GeoRenderState renderState();

    @Shadow
    public abstract AnimationPoint animationPoint();

    @Inject(method = "getQueryValue", at = @At("HEAD"), cancellable = true)
    private void dragonAnimationTime(Variable variable, CallbackInfoReturnable<Double> callback) {
        if (this.renderState() instanceof DragonRenderState
                && this.animationPoint() != null
                && "query.anim_time".equals(variable.name())) {
            // Setting a return value on the cancellable callback ends the method here.
            callback.setReturnValue(this.animationPoint().animTime());
        }
    }
}
