package app.util;

/**
 * Declares an empty class that is not final, so it can be subclassed.
 */
public class SpareHolder60 {


}
