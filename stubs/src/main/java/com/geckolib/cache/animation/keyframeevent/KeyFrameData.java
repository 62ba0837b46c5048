package com.geckolib.cache.animation.keyframeevent;

/** Stand-in for GeckoLib's KeyFrameData: an event placed on an animation's timeline. */
public abstract class KeyFrameData {
    private final double startTick;

    protected KeyFrameData(double startTick) {
        this.startTick = startTick;
    }
}
