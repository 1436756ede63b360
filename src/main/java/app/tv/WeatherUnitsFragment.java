/*
 * Shows a unit-system summary row followed by one row per unit aspect, and each aspect row
 * displays the unit now chosen. Row 1 opens UnitSystemFragment and rows 2 to 7 open an
 * AspectOptionFragment for one aspect; each is pushed on the parent fragment manager. onStart
 * re-reads the summary and every aspect value from UnitManager. onStop applies the "custom" unit
 * system and invalidates YoModel.options. Both steps run only when canNavigate() is true.
 */
package app.tv;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import units.UnitsSummary;

import units.UnitAspects;
import units.UnitManager;
import units.UnitNames;
import units.UnitSystem;

import x6.Translator;

import text.TextUtil;

import yo.app.R;
import yo.lib.mp.model.YoModel;

@SuppressLint("NewApi")
public class WeatherUnitsFragment extends BaseGuidedStepFragment {
    /**
     * Action ids for the aspect rows, assigned by position: aspect k in UnitAspects.ids gets
     * unitIds[k]. onCreateActions reads one entry per aspect, so UnitAspects.ids must not be
     * longer than this array.
     */
    private static final int[] unitIds = new int[]{
            2,
            3,
            4,
            5,
            6,
            7
    };

    private GuidedAction unitSummaryItem;

    private boolean pickerOpened = false;

    private void openUnitPicker(String aspectId) {
        pickerOpened = true;
        Bundle args = new Bundle();
        args.putString(AspectOptionFragment.ARG_ASPECT_ID, aspectId);
        AspectOptionFragment fragment = new AspectOptionFragment();
        fragment.setArguments(args);

        GuidedStepSupportFragment.add(
                getParentFragmentManager(),
                fragment
        );
    }

    private void applyCustomUnits() {
        UnitManager.getSystem("custom").apply();
        YoModel.options.invalidate();
    }

    private void updateValues(UnitSystem weather) {
        List<GuidedAction> actions = getActions();
        for (int i = 0; i < UnitAspects.ids.length; i++) {
            String unitName = UnitAspects.ids[i];
            // Row 0 is the summary, so aspect i sits at row i + 1; this relies on onCreateActions
            // having added the rows in UnitAspects.ids order.
            GuidedAction actionItem = actions.get(i + 1);
            // pressureLevel shows a level instead of a unit. A getPressureLevel() equal to "sea"
            // gives a translated "Sea level", and any other value gives "Location level". Every
            // other aspect shows the translated name of its unit.
            String value = TextUtil.equal(unitName, "pressureLevel") ? Translator.translate(TextUtil.equal(weather.getPressureLevel(), "sea") ? "Sea level" : "Location level") : Translator.translate(UnitNames.getName(weather.getUnit(unitName)));
            actionItem.setDescription(value);
        }
    }

    private String getSummary() {
        return UnitsSummary.getSummary();
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int id = (int) action.getId();
        // Ids are mapped to aspect names here, separately from UnitAspects. Row k+2 opens the
        // matching picker only while UnitAspects.ids lists temperature, wind_speed, pressure,
        // pressureLevel, distance and rain_rate in that order.
        switch (id) {
            case 1:
                GuidedStepSupportFragment.add(
                        getParentFragmentManager(),
                        new UnitSystemFragment()
                );
                break;
            case 2:
                openUnitPicker("temperature");
                break;
            case 3:
                openUnitPicker("wind_speed");
                break;
            case 4:
                openUnitPicker("pressure");
                break;
            case 5:
                openUnitPicker("pressureLevel");
                break;
            case 6:
                openUnitPicker("distance");
                break;
            case 7:
                openUnitPicker("rain_rate");
                break;
        }

        // Runs for every id, including after a picker or UnitSystemFragment has been pushed.
        super.onGuidedActionClicked(action);
    }
    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        String title = Translator.translate("Unit system:");
        int i = title.lastIndexOf(":");
        // Removes the last colon and anything after it, e.g. "Unit system:" gives "Unit system".
        if (i != -1) title = title.substring(0, i);
        title = title.trim();

        String summary = getSummary();

        unitSummaryItem = new GuidedAction.Builder(getActivity())
                .id(1)
                .title(Translator.translate(title))
                .description(summary)
                .build();

        actions.add(unitSummaryItem);

        UnitSystem weather = UnitManager.getCurrentSystem();
        for (int aspectIndex = 0; aspectIndex < UnitAspects.ids.length; aspectIndex++) {
            long id = unitIds[aspectIndex];
            String aspectTitle = UnitAspects.titles[aspectIndex];
            String unitName = UnitAspects.ids[aspectIndex];
            String value = TextUtil.equal(unitName, "pressureLevel") ? Translator.translate(TextUtil.equal(weather.getPressureLevel(), "sea") ? "Sea level" : "Location level") : Translator.translate(UnitNames.getName(weather.getUnit(unitName)));
            GuidedAction action = new GuidedAction.Builder(getActivity())
                    .id(id)
                    .title(Translator.translate(aspectTitle))
                    .description(value)
                    .build();
            actions.add(action);
        }
    }
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = Translator.translate("Units");
        return new GuidanceStylist.Guidance(
                title,
                null,
                getString(R.string.app_name),
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp));

    }

    @Override
    public boolean isActionsEnabled() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning from UnitSystemFragment or from a picker starts this fragment again, so the
        // summary and the values are re-read here to show changes made there.
        if (!canNavigate()) return;
        String unitSystemSummary = getSummary();
        unitSummaryItem.setDescription(unitSystemSummary);

        UnitSystem weather = UnitManager.getCurrentSystem();
        updateValues(weather);
    }

    @Override
    public void onStop() {
        if (!canNavigate()) {
            super.onStop();
            return;
        }
        // Runs on every stop that passes canNavigate(), including when a picker is pushed on top
        // of this fragment.
        applyCustomUnits();
        super.onStop();
    }
}
