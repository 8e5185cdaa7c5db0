package app.util;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

/**
 * This evaluator can be used to perform type interpolation between {@code Matrix} values.
 */
public class MatrixEvaluator implements TypeEvaluator<Matrix> {

    /**
     * These scratch buffers are reused on every call, so one instance must not evaluate on two
     * threads at once.
     */
    public final float[] mTempStartValues = new float[9];
    public final float[] mTempEndValues = new float[9];
    public final Matrix mTempMatrix = new Matrix();

    /**
     * Computes a new {@link Matrix} value, based on the startValue and endValue
     * {@link Matrix} values, and the <code>fraction</code> value, which lies
     * between 0 and 1.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start Matrix value
     * @param endValue   The end Matrix value
     * @return A linearly interpolated {@link Matrix} value.
     */
    @Override
    @NonNull
    public Matrix evaluate(float fraction, @NonNull Matrix startValue, @NonNull Matrix endValue) {
        startValue.getValues(mTempStartValues);
        endValue.getValues(mTempEndValues);
        for (int i = 0; i < 9; ++i) {
            float diff = mTempEndValues[i] - mTempStartValues[i];
            // Each diff is read before its slot is overwritten. For example, start 2, end 6 and
            // fraction 0.25 give 3; fractions outside 0..1 extrapolate.
            mTempEndValues[i] = mTempStartValues[i] + (fraction * diff);
        }
        mTempMatrix.setValues(mTempEndValues);
        // The same Matrix comes back every time and is overwritten by the next call; copy it to
        // keep it.
        return mTempMatrix;
    }
}
