/*
 * Presents the choices for one unit aspect, or for the pressure level, as a single-choice list;
 * the aspect is named by the aspectId argument. onCreateActions fills options and builds one
 * checkable row per option, using the option's index as the row id. onStart re-checks the row that
 * matches the current unit system, and a click records the chosen option. onStop writes that
 * option into the editable "custom" system and selects it. The options array is shared by all
 * these steps, so onCreateActions must run before the others.
 */
package app.tv;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import units.UnitAspects;
import units.UnitManager;
import units.UnitNames;
import units.UnitSystem;

import text.TextUtil;

import x6.Localizer;

import yo.app.R;

/**
 * Aspect option for units or pressure level
 *
 */
public class AspectOptionFragment extends BaseGuidedStepFragment {

/**
 * Argument key under which the caller passes the aspect to edit.
 */
public static String ARG_ASPECT_ID = "aspectId";
private String aspectId;
/**
 * Set by a click and reset on each start, so onStop saves only a choice made during this visit.
 */
private boolean changed = false;
private String selectedOption;
private String[] options;
private static final String[] unitKeys = new String[]{"us", "metric", "uk", "finland", "russia"};

@Override
public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    aspectId = getArguments().getString(ARG_ASPECT_ID);
    UnitSystem settings = UnitManager.getCurrentSystem();
    // The pressure level is not a unit, so it has a fixed pair of choices and its own getter and
    // setter.
    if (TextUtil.equal(aspectId, "pressureLevel")) {
        selectedOption = settings.getPressureLevel();
        options = new String[]{"sea", "location"};
    } else {
        selectedOption = settings.getUnit(aspectId);
        Map<String, String> map = UnitAspects.getUnits(aspectId);
        options = new String[map.size()];
        // Row ids follow this key order, so the order of the aspect's unit map decides the list
        // order and which option each id maps back to.
        map.keySet().toArray(options);
    }
    for (int i = 0; i < options.length; i++) {
        String key = options[i];
        String title;
        if (TextUtil.equal(aspectId, "pressureLevel")) {
            title = Localizer.get("sea".equals(key) ? "Sea level" : "Location level");
        } else {
            title = Localizer.get(UnitNames.getName(key));
        }
        // The id is the index into options; onGuidedActionClicked relies on this to recover the
        // key.
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(i)
                .title(title)
                .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                .build();
        if (TextUtil.equal(key, selectedOption)) {
            action.setChecked(true);
        }
        actions.add(action);
    }
}

@Override
public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    String titleKey = UnitAspects.getTitle(aspectId);
    String title = Localizer.get(titleKey);
    String breadcrumb = getString(R.string.app_name);
    Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp);
    return new GuidanceStylist.Guidance(title, null, breadcrumb, icon);
}

@Override
public boolean isActionsEnabled() {
    return false;
}

/**
 * Re-reads the selection each time the page shows, so a change made elsewhere is reflected on
 * return.
 */
@Override
public void onStart() {
    super.onStart();
    changed = false;

    int selectedIndex = 0;

    UnitSystem settings = UnitManager.getCurrentSystem();
    if (TextUtil.equal(aspectId, "pressureLevel")) {
        selectedOption = settings.getPressureLevel();
    } else {
        selectedOption = settings.getUnit(aspectId);
    }
    List<String> l = Arrays.asList(options);
    // If the current value is not among options, indexOf gives -1 and the first row is checked
    // instead.
    int i = l.indexOf(selectedOption);
    if (i != -1) {
        selectedIndex = i;
    }
    GuidedAction action = getActions().get(selectedIndex);
    action.setChecked(true);
}

@Override
public void onStop() {
    super.onStop();
    saveIfChanged();
}

@Override
public void onGuidedActionClicked(GuidedAction action) {
    // The row id is the options index given in onCreateActions, for example id 1 on the pressure
    // page gives "location".
    int i = (int)action.getId();
    selectedOption = options[i];
    changed = true;
    super.onGuidedActionClicked(action);
}

private void saveIfChanged() {
    // Leaves the unit system untouched when the user only looked at the page.
    if (!changed) return;

    // Edits go to the "custom" system and are applied before it is selected, so a preset system is
    // never changed and the new value takes effect at once.
    UnitSystem settings = UnitManager.getEditable("custom");
    if (TextUtil.equal(aspectId, "pressureLevel")) {
        settings.setPressureLevel(selectedOption);
    } else {
        settings.setUnit(aspectId, selectedOption);
    }
    settings.apply();
    UnitManager.selectSystem("custom");
}
}
