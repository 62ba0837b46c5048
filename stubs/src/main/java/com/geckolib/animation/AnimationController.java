package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationPoint;
import com.geckolib.animation.state.AnimationTest;
import com.geckolib.animation.state.KeyFrameEvent;
import com.geckolib.cache.animation.Animation;
import com.geckolib.cache.animation.BoneAnimation;
import com.geckolib.cache.animation.keyframeevent.KeyFrameData;
import com.geckolib.cache.animation.keyframeevent.ParticleKeyframeData;
import com.geckolib.cache.animation.keyframeevent.SoundKeyframeData;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Stand-in for GeckoLib's AnimationController: asks its state handler which animation to play
 * each frame, or plays a triggered one, and tracks how far into it the animatable is. The
 * stand-in has no animation files, so clips carry their name only and never finish.
 */
public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    @Nullable
    private KeyframeEventHandler<T, ParticleKeyframeData> particleKeyframeHandler;
    @Nullable
    private KeyframeEventHandler<T, SoundKeyframeData> soundKeyframeHandler;
    @Nullable
    private RawAnimation currentRawAnimation;
    @Nullable
    private RawAnimation triggeredAnimation;
    @Nullable
    private AnimationPoint currentAnimationPoint;
    private PlayState playState = PlayState.STOP;
    private double startTick = -1.0D;
    private double currentTime;
    private double animationSpeed = 1.0D;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return name;
    }

    public int getTransitionTicks() {
        return transitionTicks;
    }

    public AnimationController<T> setParticleKeyframeHandler(KeyframeEventHandler<T, ParticleKeyframeData> handler) {
        this.particleKeyframeHandler = handler;
        return this;
    }

    public AnimationController<T> setSoundKeyframeHandler(KeyframeEventHandler<T, SoundKeyframeData> handler) {
        this.soundKeyframeHandler = handler;
        return this;
    }

    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerableAnimations.put(animName, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        triggeredAnimation = animation;
        setAnimation(animation);
        return true;
    }

    public boolean isPlayingTriggeredAnimation() {
        return triggeredAnimation != null && !hasAnimationFinished();
    }

    /** Switches to a new animation, restarting its clock; the same animation keeps playing. */
    public void setAnimation(RawAnimation animation) {
        if (!animation.equals(currentRawAnimation)) {
            currentRawAnimation = animation;
            startTick = -1.0D;
        }
    }

    /** One frame: a triggered animation plays on, otherwise the state handler picks. */
    public void process(AnimationTest<T> state, double animatableTick) {
        playState = triggeredAnimation != null ? PlayState.CONTINUE : stateHandler.handle(state);
        if (playState == PlayState.STOP || currentRawAnimation == null || currentRawAnimation.getAnimationStages().isEmpty()) {
            currentAnimationPoint = null;
            currentRawAnimation = playState == PlayState.STOP ? null : currentRawAnimation;
            return;
        }
        if (startTick < 0.0D) {
            startTick = animatableTick;
        }
        currentTime = (animatableTick - startTick) * animationSpeed / 20.0D;
        RawAnimation.Stage stage = currentRawAnimation.getAnimationStages().get(0);
        currentAnimationPoint = new AnimationPoint(
                new Animation(stage.animationName(), Double.POSITIVE_INFINITY, stage.loop(), new BoneAnimation[0]), currentTime);
    }

    @Nullable
    public AnimationPoint getCurrentAnimationPoint() {
        return currentAnimationPoint;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public double getCurrentAnimationTime() {
        return currentTime;
    }

    public double getCurrentTimelineTime() {
        return currentTime;
    }

    public double getAnimationSpeed() {
        return animationSpeed;
    }

    public boolean hasAnimationFinished() {
        return false;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> state);
    }

    @FunctionalInterface
    public interface KeyframeEventHandler<A extends GeoAnimatable, E extends KeyFrameData> {
        void handle(KeyFrameEvent<A, E> event);
    }
}
