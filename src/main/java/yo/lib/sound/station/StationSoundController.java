/*
 * Drives station sounds from the landscape context. The constructor builds a private SoundManager
 * on the context's sound engine with its own new Clock, plus ambient, wind, bird and cricket
 * controllers that share it. start subscribes to context changes and refreshes at once. After
 * that, the listener refreshes on a full or landscape change, or when an astro change moves the
 * sun's elevation. dispose unsubscribes and nulls the fields, so the object cannot be used after
 * that.
 */
package yo.lib.sound.station;

import ad.LandscapeContext;
import landscape.LandscapeContextDelta;

import time.Clock;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import wind.WindModel;

import yo.lib.mp.gl.sound.BirdMultiSoundController;
import yo.lib.mp.gl.sound.CricketSoundController;
import yo.lib.mp.gl.sound.SoundManager;
import yo.lib.mp.gl.sound.WindSoundController;
import yo.lib.mp.model.location.moment.MomentModelDelta;

public class StationSoundController {
    private StationAmbientSoundController myAmbientController;
    private BirdMultiSoundController myBirdMultiController;
    private CricketSoundController myCricketController;
    /**
     * NaN compares unequal to every value, so the first astro change always refreshes. If it
     * reports 12.5, that value is stored, and a later change that still reports 12.5 is skipped.
     */
    private double myCurrentSunElevation = Double.NaN;
    private SoundManager mySoundContext;
    private WindSoundController myWindController;
    private LandscapeContext context;
    private EventListener onLandscapeContextChange = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            LandscapeContextDelta delta = (LandscapeContextDelta) ((DataEvent) event).data;
            // A full or landscape change refreshes without comparing and also resyncs the stored
            // elevation, so later astro checks compare against the new landscape.
            if (delta.all || delta.landscapeChanged) {
                StationSoundController.this.myCurrentSunElevation = StationSoundController.this.context.momentModel.astro.sunMoonState.sunPosition.elevation;
                StationSoundController.this.reflectModel();
                return;
            }
            MomentModelDelta momentModelDelta = delta.moment;
            if (momentModelDelta != null && momentModelDelta.astro) {
                double elevation = StationSoundController.this.context.momentModel.astro.sunMoonState.sunPosition.elevation;
                if (StationSoundController.this.myCurrentSunElevation != elevation) {
                    StationSoundController.this.myCurrentSunElevation = elevation;
                    StationSoundController.this.reflectModel();
                }
            }
        }
    };

    public StationSoundController(LandscapeContext landscapeContext, WindModel windModel) {
        this.context = landscapeContext;
        this.mySoundContext = new SoundManager(landscapeContext.soundEngine, landscapeContext);
        this.mySoundContext.clock = new Clock();
        this.myAmbientController = new StationAmbientSoundController(this.mySoundContext);
        this.myWindController = new WindSoundController(this.mySoundContext, windModel);
        // Wind starts disabled, but reflectModel still calls its update.
        this.myWindController.enabled = false;
        this.myBirdMultiController = new BirdMultiSoundController(this.mySoundContext);
        this.myCricketController = new CricketSoundController(this.mySoundContext);
    }

    /**
     * Updates the SoundManager first and then each controller in turn.
     */
    private void reflectModel() {
        this.mySoundContext.update();
        this.myWindController.update();
        this.myBirdMultiController.update();
        this.myCricketController.update();
    }

    public void dispose() {
        // The listener is removed first, so no event can reach reflectModel once the fields below
        // are null.
        this.context.onChange.remove(this.onLandscapeContextChange);
        this.myAmbientController.dispose();
        this.myAmbientController = null;
        this.myWindController.dispose();
        this.myWindController = null;
        this.mySoundContext.dispose();
        this.mySoundContext = null;
    }

    public void setPlay(boolean play) {
        // Forwards to the shared SoundManager. After dispose that field is null, so this call
        // throws a NullPointerException.
        this.mySoundContext.setPlay(play);
    }

    public void start() {
        this.context.onChange.add(this.onLandscapeContextChange);
        // Refreshing right after subscribing makes the sounds match the current state without
        // waiting for the first change event.
        reflectModel();
    }
}
