package yo.wallpaper

import renderhost.PixiRendererHost
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.RendererHost

class Wallpaper {

    class WallpaperEngine {

        /** Creates a pixi renderer host for the given renderer. */
        class RendererFactory : RendererHost.Factory {
            override fun create(renderer: MpPixiRenderer): RendererHost {
                return PixiRendererHost(renderer)
            }
        }

        private class RefreshAction(
            private val engine: WallpaperEngine,
        ) : () -> Unit {
            override fun invoke() {
                if (!engine.isStarted) return
                // Skipped until the engine has started; afterwards the stage is invalidated using
                // the engine's current offset.
                engine.view.stageManager.stage.invalidate(engine.offset)
            }
        }

        private class AutoUpdateAction(
            private val engine: WallpaperEngine,
        ) : () -> Unit {
            override fun invoke() {
                // Returns early until the engine is initialized and once it is destroyed, so
                // glModel is never read outside that window.
                if (!engine.isInitialized) return
                if (engine.isDestroyed) return
                // Passes the engine's aggressive-background-download flag through, so the weather
                // auto-update setting always mirrors that flag at the moment this runs.
                engine.glModel.momentModel.weather.current.setAutoUpdate(engine.isAggressiveBackgroundDownload)
            }
        }

        private class SetEnabledAction(
            private val engine: WallpaperEngine,
            private val enabled: Boolean,
        ) : () -> Unit {
            override fun invoke() {
                // A destroyed engine ignores late enable or disable calls.
                if (engine.isDestroyed) return
                engine.view.stageManager.setEnabled(enabled)
            }
        }
    }
}
