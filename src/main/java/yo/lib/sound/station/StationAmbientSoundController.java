/*
 * Gets the SoundManager that StationSoundController builds, and is disposed by it along with the
 * wind controller.
 */
package yo.lib.sound.station;

import yo.lib.mp.gl.sound.SoundManager;

public class StationAmbientSoundController {
    private SoundManager mySoundContext;

    public StationAmbientSoundController(SoundManager soundManager) {
        this.mySoundContext = soundManager;
    }

    private void selectScheme(String id) {
    }

    public void dispose() {
    }

    public void update() {
    }
}
