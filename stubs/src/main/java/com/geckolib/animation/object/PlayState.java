package com.geckolib.animation.object;

/** Stand-in for GeckoLib's PlayState: whether a controller keeps animating. */
public enum PlayState {
    CONTINUE, STOP
}
