/*
 * Two static methods that take an int code and do nothing with it.
 */
package app.util;

public class IntHandlers {

  public static void handleFirst(int code) {
  }

  public static void handleSecond(int code) {
  }
}
