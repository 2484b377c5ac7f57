/*
 * Holds one mutable public static string prefix, shared program-wide.
 */
package app.constants;

public class TextConstants {
    public static String prefix = "jav";
}
