/*
 * A LinearLayoutManager whose smooth scrolls move at a fixed per-pixel speed that depends on
 * screen density.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothLayoutManager extends LinearLayoutManager {

    public SmoothLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    // The speed is 100 ms per inch. At 160 dpi each pixel takes 0.625 ms, so a
                    // 1000-pixel scroll lasts about 625 ms, and denser screens cover more pixels
                    // per millisecond.
                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        //This returns the milliseconds it takes to
                        //scroll one pixel.
                        return 100f / displayMetrics.densityDpi;
                    }
                };
        // The scroller needs its target set before startSmoothScroll runs it.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
