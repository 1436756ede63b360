/*
 * Full-screen activity that shows a landscape card fragment inside R.id.fragment_container and
 * runs on the host's shared task queue. Its only setup is the layout and handing the launch extras
 * to the fragment.
 */
package yo.host.ui.landscape.card;

import android.os.Bundle;

import host.Host;

import eb.BaseActivity;

import card.LandscapeCardFragment;

import yo.app.R;

public final class LandscapeCardActivity extends BaseActivity<LandscapeCardFragment> {
	public LandscapeCardActivity() {
		super(Host.getInstance().taskQueue, R.id.fragment_container);
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.landscape_card_activity);
	}

	@Override
	protected LandscapeCardFragment createFragment(Bundle savedInstanceState) {
		LandscapeCardFragment fragment = new LandscapeCardFragment();
		// Extras from the launching intent become the fragment's arguments, so the card reads its
		// input from them.
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
