/*
 * A deprecated holder of one mutable static boolean that isEnabled reads.
 */
package app.util;

@Deprecated
public class DeprecatedFlags {

  public static boolean enabled;

  public static boolean isEnabled() {
    return enabled;
  }
}
