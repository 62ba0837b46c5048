package com.geckolib.loading.math.value;

/** Stand-in for GeckoLib's Variable: a named value in animation math, such as query.anim_time. */
public record Variable(String name) {
}
