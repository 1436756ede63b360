/*
 * Global mutable debug switch, false by default and shared by every reader.
 */
package rs.lib.mp.pixi;

public final class PixiDebug {

    public static boolean enabled = false;
}
