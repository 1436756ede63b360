/*
 * Hosts the landscape organizer screen and passes the organizer's outcome back to whoever started
 * this activity. Each organizer fragment gets a view model scoped to it, and the view model's
 * result callback is pointed at this activity. When a result arrives, it is written into an
 * Intent, its code is translated to a standard activity result code, and the activity finishes.
 * Binding happens either for a fragment already in the placeholder at creation, or through the
 * onCreated callback of a fragment built by createFragment.
 */
package yo.host.ui.landscape;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import eb.BaseActivity;

import host.Host;

import intent.ResultIntentHelper;

import kotlin.Unit;

import model.LandscapeOrganizerResult;

import viewmodel.LandscapeOrganizerViewModel;

import yo.app.R;

public class LandscapeOrganizerActivity extends BaseActivity<LandscapeOrganizerFragment> {
    private LandscapeOrganizerViewModel viewModel;

	public LandscapeOrganizerActivity() {
		super(Host.getInstance().taskQueue, R.id.fragment_placeholder);
	}
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.landscape_organizer_activity);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        // A null fragment means none is in the placeholder yet. A fragment made later by
        // createFragment is bound through its onCreated listener, so each path binds once.
        if (fragment != null) {
            bindViewModel(fragment);
        }
	}

    // Maps the organizer's own result codes to activity result codes
    private int resultCodeOf(LandscapeOrganizerResult result) {
	    int code = result.resultCode;
	    // Only 10 and 11 are translated. Any other code, for example 5, is returned unchanged as
	    // the activity result code.
	    if (code == 10) {
            return RESULT_OK;
        }
        if (code == 11) {
	        return RESULT_CANCELED;
        }
        return code;
    }

    private void bindFragment(Fragment fragment) {
        bindViewModel(fragment);
    }

    private Unit handleResult(LandscapeOrganizerResult result) {
        returnResult(result);
        // Returns null where the Kotlin callback type expects Unit. The value is not used.
        return null;
    }

    private void bindViewModel(Fragment fragment) {
        // The view model is scoped to the fragment, not the activity. The callback is set on every
        // bind, so a recreated activity replaces the stale reference.
        viewModel = ViewModelProviders.of(fragment, LandscapeViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel.class);
        viewModel.setOnResult(this::handleResult);
    }

    private void returnResult(LandscapeOrganizerResult result) {
	    Intent resultIntent = new Intent();
	    ResultIntentHelper.write(result, resultIntent);
        // The result is set before finish(), so the caller receives both the code and the extras.
        setResultAndFinish(resultCodeOf(result), resultIntent);
    }

    @Override
	protected LandscapeOrganizerFragment createFragment(Bundle savedInstanceState) {
		LandscapeOrganizerFragment fragment = new LandscapeOrganizerFragment();
		// Forwards the launching intent's extras unchanged as the fragment's arguments.
		fragment.setArguments(getIntent().getExtras());
		fragment.onCreated.add(this::bindFragment);
		return fragment;
	}

    protected void setResultAndFinish(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        finish();
    }
    
}
