package com.geckolib.animation.state;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;
import com.geckolib.cache.animation.keyframeevent.KeyFrameData;

/** Stand-in for GeckoLib's KeyFrameEvent: a timeline event reached by a controller. */
public record KeyFrameEvent<T extends GeoAnimatable, E extends KeyFrameData>(T animatable, double animationTick,
        AnimationController<T> controller, E keyframeData) {
}
