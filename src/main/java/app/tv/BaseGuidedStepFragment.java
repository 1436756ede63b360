package app.tv;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import yo.lib.mp.model.YoModel;

/**
 * Base of the TV settings steps. A click on a choice (a row of a check set) closes the step,
 * unless the step keeps its actions enabled, e.g. while it asks something first.
 */
public abstract class BaseGuidedStepFragment extends GuidedStepSupportFragment {
    /**
     * True once the app's model, which the steps read and change, is loaded.
     */
    public boolean canNavigate() {
        // A load still running, or one that failed, counts as not loaded.
        return YoModel.INSTANCE.getLoadTask().isSuccess();
    }

    /**
     * Read on each click on a choice: true leaves the step open, false closes it.
     */
    public abstract boolean isActionsEnabled();

    /**
     * Closes this step, back to the one below it.
     */
    public void popBackStack() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only rows of a check set close the step here; other actions never do.
        if (action.getCheckSetId() != GuidedAction.NO_CHECK_SET && !isActionsEnabled()) {
            popBackStack();
        }
    }
}
