/*
 * Wraps another PathOffsetHelper and shifts the center it receives by subtracting a fixed offset,
 * leaving length, interpolation and support checks to the delegate. For example, a center of 10
 * with an offset of 3 reaches the delegate as 7.
 */
package app.util;

import androidx.annotation.NonNull;

public final class OffsetEdgeTreatment extends PathOffsetHelper {

    public final float offset;
    public final PathOffsetHelper delegate;

    public OffsetEdgeTreatment(@NonNull PathOffsetHelper delegate, float offset) {
        this.delegate = delegate;
        this.offset = offset;
    }

    @Override
    public boolean isSupported() {
        return this.delegate.isSupported();
    }

    @Override
    public void applyOffset(
            float length, float center, float interpolation, @NonNull PathWriter pathWriter) {
        this.delegate.applyOffset(length, center - this.offset, interpolation, pathWriter);
    }
}
