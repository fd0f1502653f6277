// Stand-in for GeckoLib 4 (not the real class): only the members this mod calls.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Asks its handler each render frame which animation to play and keeps it. Stand-in: no keyframes;
 * a triggered animation is the current one for the next processed frame, then the handler decides again.
 */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    @Nullable
    private RawAnimation currentRawAnimation;
    @Nullable
    private RawAnimation triggeredAnimation;
    private boolean playing;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.name = name;
        this.stateHandler = stateHandler;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        triggeredAnimation = animation;
        return true;
    }

    public void setAnimation(RawAnimation animation) {
        currentRawAnimation = animation;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public RawAnimation getCurrentRawAnimation() {
        return triggeredAnimation != null ? triggeredAnimation : currentRawAnimation;
    }

    /** Stand-in: whether the last processed frame left an animation playing. */
    public boolean isPlaying() {
        return playing;
    }

    /** One frame: a pending triggered animation plays, otherwise the handler decides. */
    public void process(AnimationState<T> state) {
        state.withController(this);
        if (triggeredAnimation != null) {
            currentRawAnimation = triggeredAnimation;
            triggeredAnimation = null;
            playing = true;
            return;
        }
        playing = stateHandler.handle(state) == PlayState.CONTINUE && currentRawAnimation != null;
    }
}
