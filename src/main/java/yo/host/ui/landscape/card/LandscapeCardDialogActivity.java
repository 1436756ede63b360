/*
 * Shows the same landscape card fragment, layout and launch arguments as LandscapeCardActivity.
 * The difference is the task access: it is built from YoModel.buildAsyncAccess() instead of the
 * host's shared task queue.
 */
package yo.host.ui.landscape.card;

import android.os.Bundle;

import eb.BaseActivity;

import card.LandscapeCardFragment;

import yo.app.R;
import yo.lib.mp.model.YoModel;

public final class LandscapeCardDialogActivity extends BaseActivity<LandscapeCardFragment> {
	public LandscapeCardDialogActivity() {
		// The access object is built when this activity is constructed, not taken from the Host
		// singleton.
		super(YoModel.buildAsyncAccess(), R.id.fragment_container);
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.landscape_card_activity);
	}

	@Override
	protected LandscapeCardFragment createFragment(Bundle savedInstanceState) {
		LandscapeCardFragment fragment = new LandscapeCardFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
