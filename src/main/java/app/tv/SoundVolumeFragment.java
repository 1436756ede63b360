/*
 * Offers eleven volume rows from 0% to 100% in steps of ten and checks the one nearest the stored
 * volume. A click stores the row's id divided by ten as the new volume.
 */
package app.tv;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import x6.Localizer;

import yo.app.R;
import yo.lib.mp.model.options.SoundOptions;

@SuppressLint("NewApi")
/**
 * Sets sound volume.
 */
public class SoundVolumeFragment extends BaseGuidedStepFragment {
@Override
public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    // Volume is kept as a fraction, so it is scaled to a percentage here, for example 0.7 to 70.
    float volume = SoundOptions.INSTANCE.getVolume() * 100.F;
    // Eleven rows give ids 0 to 10, with titles from "0%" to "100%"; the id is also the tenths of
    // volume.
    for (int i = 0; i < 11; i++) {
        float v = i * 10;
        String title = (int)Math.floor(v) + "%";
        GuidedAction action = new GuidedAction.Builder()
                .id(i)
                .title(title)
                .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                .build();
        // Checks the row nearest the volume, so a volume of 45 checks 50% alone.
        if (Math.round(volume / 10) == i) {
            action.setChecked(true);
        }
        actions.add(action);
    }
}

@Override
public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    String text = Localizer.get("Sound");
    String breadcrumb = null;
    Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_volume_up_white_48dp);
    return new GuidanceStylist.Guidance(text, null, breadcrumb, icon);
}

@Override
public boolean isActionsEnabled() {
    return false;
}

@Override
public void onGuidedActionClicked(GuidedAction action) {
    int i = (int)action.getId();
    // Converts the row id back to a fraction, so row 7 sets 0.7.
    float volume = ((float)i) / 10;
    SoundOptions.INSTANCE.setVolume(volume);
    super.onGuidedActionClicked(action);
}
}
