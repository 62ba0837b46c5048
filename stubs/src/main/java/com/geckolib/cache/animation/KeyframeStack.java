package com.geckolib.cache.animation;

/** Stand-in for GeckoLib's KeyframeStack: the x, y and z tracks of one bone property. */
public record KeyframeStack(Keyframe[] xKeyframes, Keyframe[] yKeyframes, Keyframe[] zKeyframes) {
    public static final KeyframeStack EMPTY = new KeyframeStack(new Keyframe[0], new Keyframe[0], new Keyframe[0]);
}
