/*
 * Abstract subtype of PixiObject that adds no members of its own.
 */
package rs.lib.mp.pixi;

public abstract class PixiBaseObject extends PixiObject {
}
