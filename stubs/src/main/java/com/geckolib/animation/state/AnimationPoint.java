package com.geckolib.animation.state;

import com.geckolib.cache.animation.Animation;

/** Stand-in for GeckoLib's AnimationPoint: a clip and how far into it, in seconds. */
public record AnimationPoint(Animation animation, double animTime) {
}
