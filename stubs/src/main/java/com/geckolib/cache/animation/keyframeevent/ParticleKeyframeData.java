package com.geckolib.cache.animation.keyframeevent;

/** Stand-in for GeckoLib's ParticleKeyframeData: a particle effect named on the timeline. */
public class ParticleKeyframeData extends KeyFrameData {
    private final String effect;
    private final String locator;
    private final String script;

    public ParticleKeyframeData(double startTick, String effect, String locator, String script) {
        super(startTick);
        this.effect = effect;
        this.locator = locator;
        this.script = script;
    }

    public String getEffect() {
        return effect;
    }

    public String script() {
        return script;
    }
}
