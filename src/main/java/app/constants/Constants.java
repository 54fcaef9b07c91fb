/*
 * Holds one public, mutable static string; the class cannot be instantiated.
 */
package app.constants;

public final class Constants {
    public static String value;

    private Constants() {
    }
}
