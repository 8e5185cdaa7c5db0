/*
 * Draws a circular progress indicator on a canvas whose origin has been moved to the indicator's
 * centre and rotated so that angle 0 points up. adjustCanvas sets that transform and fills the
 * shared fields trackThickness, capRadius, arcRadius and direction, and fillTrack, fillIndicator
 * and drawRoundedCap rely on it having run first. Arcs are stroked with butt caps, and any rounded
 * ends are drawn afterwards as separate filled round rects. computeSize gives both the preferred
 * width and the preferred height, so the preferred box is square.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.google.android.material.progressindicator.CircularProgressIndicatorSpec;

public final class CircularIndicatorDrawer extends IndicatorDrawerBase<CircularProgressIndicatorSpec> {

    public float trackThickness;
    public float capRadius;
    public float arcRadius;

    public int direction = 1;

    public CircularIndicatorDrawer(@NonNull CircularProgressIndicatorSpec spec) {
        super(spec);
    }

    @Override
    public void adjustCanvas(@NonNull Canvas canvas, @NonNull Rect bounds, @FloatRange(from = 0f, to = 1f) float trackCornerRadiusFraction) {
        // These scales map the preferred square onto the bounds; for example, a preferred size of
        // 48 and bounds of 96x48 give xScale 2 and yScale 1.
        float xScale = ((float) bounds.width()) / getPreferredWidth();
        float yScale = ((float) bounds.height()) / getPreferredHeight();

        // adjust is h + g/2, which is half of computeSize, so the translate puts the origin at the
        // centre of the scaled box; for example, g 40 and h 4 give adjust 24 and size 48.
        float adjust = (((CircularProgressIndicatorSpec) spec).h + (((CircularProgressIndicatorSpec) spec).g / 2f));

        canvas.translate(
                bounds.left + adjust * xScale,
                bounds.top + adjust * yScale);
        canvas.scale(xScale, yScale);
        // After this rotation, angle 0 in drawArc and rotate points up rather than to the right.
        canvas.rotate(-90f);
        // Clips drawing to a square of side computeSize around the new origin, in unscaled units.
        canvas.clipRect(-adjust, -adjust, adjust, adjust);

        // When i is 0, angles stay positive, which on Android runs clockwise; any other value
        // mirrors every angle and sweep.
        direction = ((CircularProgressIndicatorSpec) spec).i == 0 ? 1 : -1;
        // Thickness and cap radius scale with the fraction, so both are 0 at fraction 0 and equal
        // a and b at fraction 1.
        trackThickness = ((CircularProgressIndicatorSpec) spec).a * trackCornerRadiusFraction;
        capRadius = ((CircularProgressIndicatorSpec) spec).b * trackCornerRadiusFraction;
        // This is the radius of the stroke's centre line, so the stroke's outer edge sits at g/2;
        // for example, g 40 and a 4 give 18.
        arcRadius = (((CircularProgressIndicatorSpec) spec).g - ((CircularProgressIndicatorSpec) spec).a) / 2f;

        // Grow or shrink the radius while the indicator animates in or out.
        if ((drawable.isShowing() && ((CircularProgressIndicatorSpec) spec).e == 2)
                || (drawable.isHiding() && ((CircularProgressIndicatorSpec) spec).f == 1)) {
            // With fraction f, the radius grows by (1 - f)·a/2; for example, a 4 and f 0.5 add 1
            // and turn 18 into 19, while f 1 adds nothing.
            arcRadius += ((1f - trackCornerRadiusFraction) * ((CircularProgressIndicatorSpec) spec).a / 2f);
        } else if ((drawable.isShowing() && ((CircularProgressIndicatorSpec) spec).e == 1)
                || (drawable.isHiding() && ((CircularProgressIndicatorSpec) spec).f == 2)) {
            // The same offset is applied inward for the mirrored e and f values; any other
            // combination leaves the radius unchanged.
            arcRadius -= ((1f - trackCornerRadiusFraction) * ((CircularProgressIndicatorSpec) spec).a / 2f);
        }
    }

    @Override
    public void fillIndicator(@NonNull Canvas canvas, @NonNull Paint paint, @FloatRange(from = 0f, to = 1f) float startFraction, @FloatRange(from = 0f, to = 1f) float endFraction, @ColorInt int color) {
        // Equal fractions mean an empty arc, so the method returns before it changes the paint.
        if (startFraction == endFraction) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(trackThickness);

        // Fractions are converted to degrees and direction sets the sign; an end below the start
        // wraps past 1, so start 0.9 and end 0.1 give a sweep of (0.1 + 1 - 0.9)·360 = 72.
        float startAngle = startFraction * 360f * direction;
        float sweepAngle = (endFraction >= startFraction
                ? (endFraction - startFraction)
                : (endFraction + 1f - startFraction)) * 360f * direction;

        RectF arcBounds = new RectF(-arcRadius, -arcRadius, arcRadius, arcRadius);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

        // Caps are skipped for a full 360° sweep, where both ends meet, and whenever capRadius is
        // 0 or less.
        if (capRadius > 0f && Math.abs(sweepAngle) < 360f) {
            // The style is switched only after drawArc, so the caps come out solid, and the paint
            // is left in FILL style afterwards.
            paint.setStyle(Paint.Style.FILL);
            drawRoundedCap(canvas, paint, trackThickness, capRadius, startAngle);
            // The second cap goes at the arc's end angle, which lies below startAngle when
            // direction is -1.
            drawRoundedCap(canvas, paint, trackThickness, capRadius, startAngle + sweepAngle);
        }
    }

    @Override
    public void fillTrack(@NonNull Canvas canvas, @NonNull Paint paint) {
        // The spec's d field and the drawable's current alpha go through ThemeColors.withAlpha,
        // and the result colours the whole ring.
        int trackColor = ThemeColors.withAlpha(((CircularProgressIndicatorSpec) spec).d, drawable.getAlpha());

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setColor(trackColor);
        paint.setStrokeWidth(trackThickness);

        RectF arcBounds = new RectF(-arcRadius, -arcRadius, arcRadius, arcRadius);
        // Draws a full 360° ring with the same radius and thickness as the indicator arc, without
        // caps.
        canvas.drawArc(arcBounds, 0f, 360f, false, paint);
    }

    @Override
    public int getPreferredHeight() {
        return computeSize();
    }

    @Override
    public int getPreferredWidth() {
        return computeSize();
    }

    /**
     * Saves the canvas, rotates it to angle and fills a round rect centred on x = arcRadius that
     * is thickness wide and 2·capRadius tall, then restores so the next cap starts unrotated;
     * arcRadius comes from the field, while thickness and cap radius come from the arguments.
     */
    public final void drawRoundedCap(
            Canvas canvas,
            Paint paint,
            float trackThickness,
            float capRadius,
            float angle
    ) {
        canvas.save();
        canvas.rotate(angle);
        canvas.drawRoundRect(
                new RectF(
                        arcRadius - trackThickness / 2f,
                        capRadius,
                        arcRadius + trackThickness / 2f,
                        -capRadius
                ),
                capRadius,
                capRadius,
                paint
        );
        canvas.restore();
    }

    public final int computeSize() {
        // Adds g to twice h; for example, g 40 and h 4 give 48.
        return ((CircularProgressIndicatorSpec) spec).g + ((CircularProgressIndicatorSpec) spec).h * 2;
    }
}
