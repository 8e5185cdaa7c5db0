/*
 * Wraps a string and prints it in angle brackets, so "a" prints as "<a>".
 */
package app.util;

public final class BracketedString {

  public final String text;

  public BracketedString(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return "<" + text + ">";
  }
}
