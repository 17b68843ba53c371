package keyframes;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import composition.AnimationComposition;

/**
 * One animation segment from startValue to endValue, spanning startFrame to endFrame. Its progress
 * range is measured against the composition.
 */
public class Keyframe<T> {

    @Nullable
    private final AnimationComposition composition;
    // This is set to Float.MIN_VALUE when it needs to be calculated
    private float startProgressCache = Float.MIN_VALUE;
    // This is set to Float.MIN_VALUE when it needs to be calculated.
    private float endProgressCache = Float.MIN_VALUE;


    @Nullable
    public final Interpolator interpolator;

    /**
     * Transforms the starting value (i.e. start value) of this keyframe to the ending value
     * (i.e. end value) in the X direction.
     */
    @Nullable
    public final Interpolator xInterpolator;

    /**
     * Transforms the starting value (i.e. start value) of this keyframe to the ending value
     * (i.e. end value) in the Y direction.
     */
    @Nullable
    public final Interpolator yInterpolator;

    public final float startFrame;
    @Nullable
    public Float endFrame;

    @Nullable
    public final T startValue;
    @Nullable
    public T endValue;

    // Unboxed values are cached lazily; -3987645.8f and 784923401 mark a value not read yet.
    private float startValueCache = -3987645.8f;
    private float endValueCache = -3987645.8f;

    private int startIntCache = 784923401;
    private int endIntCache = 784923401;

    public PointF pathStart = null;
    public PointF pathEnd = null;

    /**
     * A single interpolator for both axes; the x and y interpolators stay null.
     */
    public Keyframe(AnimationComposition composition, @Nullable T startValue,
                    @Nullable T endValue, @Nullable Interpolator interpolator,
                    float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Separate x and y interpolators; the shared interpolator stays null.
     */
    public Keyframe(AnimationComposition composition, @Nullable T startValue,
                    @Nullable T endValue, @Nullable Interpolator xInterpolator,
                    @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    protected Keyframe(AnimationComposition composition, @Nullable T startValue,
                       @Nullable T endValue, @Nullable Interpolator interpolator,
                       @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator,
                       float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * A static keyframe. With no composition, getStartProgress is 0 and getEndProgress is 1, so it
     * covers all progress with a single value.
     */
    public Keyframe(T value) {
        this.composition = null;

        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    private Keyframe(T startValue, T endValue) {
        this.composition = null;

        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * The range is half-open. Progress exactly equal to the end belongs to the next keyframe, so a
     * static keyframe does not contain 1.0.
     */
    public boolean containsProgress(@FloatRange(from = 0f, to = 1f) float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    /**
     * The result is a static keyframe. Frames, interpolators and composition are not carried over,
     * so its range is always 0 to 1.
     */
    public Keyframe<T> withValues(T startValue, T endValue) {

        return new Keyframe<>(startValue, endValue);
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        // Float.MIN_VALUE is the smallest positive float, not a negative number. The cache assumes
        // the composition's duration does not change afterwards.
        if (this.endProgressCache == Float.MIN_VALUE) {
            if (endFrame == null) {
                this.endProgressCache = 1f;
            } else {
                // Example: start frame 0, duration 60 frames, startFrame 30, endFrame 45. The
                // start is 0.5 and the end is 0.5 + 15/60 = 0.75. A null endFrame extends the
                // keyframe to 1.
                this.endProgressCache = getStartProgress() + ((endFrame - startFrame) / composition.getDurationAsFrames());
            }
        }
        return this.endProgressCache;
    }

    /**
     * Returns {@link #endValue} as a float, cached after the first call.
     */
    public float getEndValueFloat() {
        if (this.endValueCache == -3987645.8f) {
            // The cast throws ClassCastException if endValue is not a Float, and
            // NullPointerException when unboxing null. A value equal to the marker is converted
            // again on every call, with the same result.
            this.endValueCache = (Float) endValue;
        }
        return this.endValueCache;
    }

    /**
     * Returns {@link #endValue} as an int, cached after the first call.
     */
    public int getEndValueInt() {
        if (this.endIntCache == 784923401) {
            this.endIntCache = (Integer) endValue;
        }
        return this.endIntCache;
    }

    /**
     * @return 0 to 1 progress value for where the keyframe begins in relation
     * to the duration of the composition.
     */
    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (this.startProgressCache == Float.MIN_VALUE) {
            // Example: composition start 10, duration 40 frames, startFrame 30. (30 − 10) / 40 =
            // 0.5.
            this.startProgressCache = (startFrame - composition.getStartFrame())
                    / composition.getDurationAsFrames();
        }
        return this.startProgressCache;
    }

    /**
     * Returns {@link #startValue} as a float, cached after the first call.
     */
    public float getStartValueFloat() {
        if (this.startValueCache == -3987645.8f) {
            this.startValueCache = (Float) startValue;
        }
        return this.startValueCache;
    }

    /**
     * Returns {@link #startValue} as an int, cached after the first call.
     */
    public int getStartValueInt() {
        if (this.startIntCache == 784923401) {
            this.startIntCache = (Integer) startValue;
        }
        return this.startIntCache;
    }

    /**
     * @return True if this keyframe has no interpolator at all.
     */
    public boolean hasNoInterpolator() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
