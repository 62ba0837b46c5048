package com.geckolib.cache.animation.keyframeevent;

/** Stand-in for GeckoLib's SoundKeyframeData: a sound named on the timeline. */
public class SoundKeyframeData extends KeyFrameData {
    private final String sound;

    public SoundKeyframeData(double startTick, String sound) {
        super(startTick);
        this.sound = sound;
    }

    public String getSound() {
        return sound;
    }
}
