/*
 * Holds a value that animation code reads through computeValue, which packs the frame range, the
 * start and end values and the progress numbers into a provider and passes it to getValue. The
 * base getValue ignores that provider and returns the value given at construction, or null from
 * the no-argument constructor.
 */
package keyframes;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import animation.AnimationModel;

public class AnimatableValue<T> {

    @Nullable
    private AnimationModel<?, ?> animationValue = null;
    @Nullable
    protected T currentValue = null;
    /**
     * This single provider is refilled by set on every computeValue call rather than created each
     * time.
     */
    private final KeyframeProvider<T> keyframeProvider = new KeyframeProvider<>();

    public AnimatableValue(@Nullable T value) {

        this.currentValue = value;
    }


    public AnimatableValue() {
        this(null);
    }

    @Nullable
    public T getValue(KeyframeProvider<T> _keyframeProvider) {

        return currentValue;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @Nullable
    public final T computeValue(
            float minValue,
            float maxValue,
            T startValue,
            T endValue,
            float linearKeyframeProgress,
            float keyframeProgress,
            float overallProgress) {

        return this.getValue(
                keyframeProvider.set(
                        minValue,
                        maxValue,
                        startValue,
                        endValue,
                        linearKeyframeProgress,
                        keyframeProgress,
                        overallProgress)
        );
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final void setAnimationModel(@Nullable AnimationModel<?, ?> animationValue) {
        this.animationValue = animationValue;
    }
}
