/*
 * Default offset helper that reports itself unsupported and draws a single horizontal line
 * segment.
 */
package app.util;

import androidx.annotation.NonNull;

public class PathOffsetHelper {
  public void applyOffset(float dx, float dy, float mOffset, @NonNull PathWriter pathWriter) {
    // Only dx is used: the line ends at (dx, 0), and dy and mOffset are ignored.
    pathWriter.lineTo(dx, 0.0F);
  }

  public boolean isSupported() {
    return false;
  }
}
