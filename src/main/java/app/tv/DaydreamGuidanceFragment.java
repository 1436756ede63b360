/*
 * Shows a help page with no actions that explains how to set the app as a daydream; the settings
 * page opens it when the system daydream screen cannot be launched. A custom guidance stylist
 * inflates its own layout and fills its help view with HTML from a string resource. An inner image
 * getter turns the image tags named "settings" and "daydream" in that HTML into icons.
 */
package app.tv;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import x6.Localizer;

import yo.app.R;

@SuppressLint("NewApi")
/**
 * Shows instructions how to set app as a daydream.
 *
 */
public class DaydreamGuidanceFragment extends BaseGuidedStepFragment {
/**
 * No actions; the page only shows guidance text.
 */
@Override
public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

}

@Override
public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    String text = Localizer.get("Daydream");
    String breadcrumb = "Skycast";
    Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_system_daydream_white_48dp);
    return new GuidanceStylist.Guidance(text, null, breadcrumb, icon);
}

@Override
public boolean isActionsEnabled() {
    return false;
}

/**
 * The stylist replaces the default guidance view so the help text can hold inline icons.
 */
@Override
public GuidanceStylist onCreateGuidanceStylist() {
    return new GuidanceStylist() {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
            View view = super.onCreateView(inflater, container, guidance);

            // The help view comes from the custom layout returned by onProvideLayoutId below.
            TextView text = view.findViewById(R.id.help);
            // Parses the help resource in compact mode; image tags are resolved by
            // DrawableImageGetter, and no tag handler is given.
            text.setText(
              Html.fromHtml(
                getString(R.string.daydream_help),
                Html.FROM_HTML_MODE_COMPACT,
                new DrawableImageGetter(),
                null
              ));
            return view;
        }

        @Override
        public int onProvideLayoutId() {
            return R.layout.tv_daydream_guidance;
        }
    };
}

/**
 * Maps image sources in the help HTML to drawables; an unknown source returns null.
 */
private class DrawableImageGetter implements Html.ImageGetter {
    @Override
    public Drawable getDrawable(String source) {
        int id;
        if (source.equals("settings")) {
            id = R.drawable.ic_settings_white_24px;
        } else if (source.equals("daydream")) {
            id = R.drawable.ic_settings_system_daydream_white_24px;
        } else {
            return null;
        }

        Drawable icon = getResources().getDrawable(id);
        // Html requires bounds on the returned drawable; its intrinsic size is used so the icon
        // keeps its natural size inside the text.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        return icon;
    }
}

}
