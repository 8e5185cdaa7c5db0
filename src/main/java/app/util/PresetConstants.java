package app.util;

public final class PresetConstants {
}
// end of class
