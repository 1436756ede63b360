/*
 * Lists the unit systems as one group of checkable guided actions and hands the choice to
 * UnitManager when the fragment stops. Action ids are indexes into unitSystems, so a click maps
 * back to a system id stored in selectedUnit. onStop saves whatever selectedUnit holds at that
 * moment.
 */
package app.tv;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.Arrays;
import java.util.List;

import units.UnitManager;

import x6.Translator;

import text.TextUtil;

import yo.app.R;

@SuppressLint("NewApi")
public class UnitSystemFragment extends BaseGuidedStepFragment {
    /**
     * Order fixes the action ids: the row with id i stands for unitSystems[i].
     */
    private static final String[] unitSystems = new String[]{
            "us",
            "metric",
            "uk",
            "finland",
            "russia"
    };

    private String selectedUnit;

    private void saveUnitSystem() {
        UnitManager.selectSystem(selectedUnit);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int index = (int) action.getId();
        selectedUnit = unitSystems[index];
        super.onGuidedActionClicked(action);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        selectedUnit = UnitManager.getCurrentSystem().getId();

        for (int i = 0, l = unitSystems.length; i < l; i++) {
            String unitSystem = unitSystems[i];

            String name = Translator.translate(UnitManager.getSystem(unitSystem).getName());
            // checkSetId(1) puts every row in one check set, so Leanback keeps at most one row
            // checked.
            GuidedAction summaryItem = (new GuidedAction.Builder(getActivity()))
                    .id(i)
                    .title(name)
                    .checkSetId(1)
                    .build();

            if (TextUtil.equal(unitSystem, selectedUnit)) {
                summaryItem.setChecked(true);
            }
            actions.add(summaryItem);
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = Translator.translate("Unit system:");
        // Cuts at the last colon, e.g. "Unit system:" becomes "Unit system"; text without a colon
        // is only trimmed.
        int i = title.lastIndexOf(":");
        if (i != -1) title = title.substring(0, i);
        title = title.trim();
        return new GuidanceStylist.Guidance(
                Translator.translate(title),
                null,
                null,
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp));
    }

    @Override
    public boolean isActionsEnabled() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        String selectedUnit = UnitManager.getCurrentSystem().getId();
        int index = Arrays.asList(unitSystems).indexOf(selectedUnit);
        // Unknown unit system: check the first item
        if (index == -1) index = 0;
        // The index into unitSystems is also the row position, because onCreateActions adds one
        // row per system in the same order.
        GuidedAction item = getActions().get(index);
        item.setChecked(true);
        // Resets selectedUnit to the current system, so if nothing is clicked onStop saves that
        // same system again.
        this.selectedUnit = selectedUnit;
    }

    @Override
    public void onStop() {
        super.onStop();
        saveUnitSystem();
    }
}
