/*
 * Callback interface that takes an MpPixiRenderer in its single render method.
 */
package rs.lib.mp.pixi;

public interface RendererListener {
    void render(MpPixiRenderer renderer);
}
