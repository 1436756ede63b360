package jb

import ad.LandscapeContext
import rs.lib.mp.pixi.MpPixiRenderer
import sound.SoundManager
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The context of a landscape the app shows: its sounds play on the app's sound engine.
 */
class AppLandscapeContext(renderer: MpPixiRenderer, model: MomentModel, soundManager: SoundManager) :
    LandscapeContext(renderer, model) {
    init {
        // The given soundManager serves as the engine for the landscape's sounds.
        soundEngine = soundManager
    }
}
