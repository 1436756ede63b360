/*
 * Shows an About screen by loading a bundled HTML asset into a WebView and exposing a JavaScript
 * bridge named javaApi that the page calls for version text, locale-dependent strings and a
 * debug-mode toggle. doCreate inflates the layout, reads the asset, wires up the bridge and a
 * chrome client, shows a progress dialog, and then loads the HTML. The chrome client advances that
 * dialog as loading proceeds and dismisses it at 100. doDestroy dismisses the dialog and destroys
 * the WebView, so both rely on the shared progressDialog field.
 */
package yo.host.ui.options;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import host.Host;

import eb.BaseActivity;

import i6.BuildFlags;

import app.system.Logger;
import app.system.RsSystemContext;

import java.io.IOException;
import java.io.InputStream;

import t7.StreamUtil;

import yo.app.R;
import yo.lib.mp.model.options.DebugOptions;
import yo.lib.mp.model.options.GeneralSettings;

@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends BaseActivity<Fragment> {
    /**
     * Created in doCreate before loading starts. The chrome client dismisses it at 100 percent,
     * and doDestroy dismisses it otherwise.
     */
    private ProgressDialog progressDialog;
    private boolean destroyed;

    public AboutActivity() {
        super(Host.getInstance().taskQueue);
    }

    private final class JavaScriptBridge {
        public JavaScriptBridge(Context context) {
        }

        @JavascriptInterface
        public String getBuildVersion() {
            // Install version, with the client id appended after a line break and <br/> only when
            // the build flag makes it visible.
            String result = app.AppInfo.INSTANCE.installVersion();
            if (BuildFlags.clientIdVisible) {
                result += "\n<br/>cid=" + GeneralSettings.getClientId();
            }
            return result;
        }

        @JavascriptInterface
        public String getMessageFromRussia() {
            return x6.Translator.isRussianLocale() ? "Сделано в России, с любовью." : "Made in Russia with Love.";
        }

        @JavascriptInterface
        public String getForPdaString() {
            // Only the Russian locale gets this forum invitation with its link; every other locale
            // gets an empty string, so nothing is shown.
            return x6.Translator.isRussianLocale() ? "Задайте нам вопрос или сообщите о проблеме.\n<a href=\"http://4pda.example/forum/index.php?showtopic=123456\" target=\"_blank\">Погода WeatherApp на 4PDA</a><br/>\n<br/>\n" : "";
        }

        @JavascriptInterface
        public String getFacebookString() {
            // Empty when the translator reports the site blocked, so the follow link is omitted.
            return x6.Translator.isFacebookBlocked() ? "" : ("Follow the project: <a href=\"http://facebook.example/weatherapp\" target=\"_blank\">facebook.example/weatherapp</a><br/>\n");
        }

        @JavascriptInterface
        public void enableDebug() {
            // JavascriptInterface calls arrive off the UI thread, so the toggle is posted to the
            // system dispatcher, and the About screen then closes.
            RsSystemContext.get().getDispatcher().post(() ->
                    toggleDebugMode());
            AboutActivity.this.finish();
        }

        /**
         * Flips the stored flag on each run, so triggering it twice restores the previous state.
         */
        private static kotlin.Unit toggleDebugMode() {
            DebugOptions options = DebugOptions.INSTANCE;
            options.setDebugMode(!options.isDebugMode());
            return null;
        }
    }

    @Override
    protected void doDestroy() {
        destroyed = true;
        // Null when doCreate returned early after a layout failure.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Can be null when the layout never inflated, hence the check.
        WebView view = findViewById(R.id.web_content);
        if (view != null) {
            view.destroy();
        }
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // Any inflation failure closes the screen before later code touches views; the
        // UnsatisfiedLinkError path finishes without logging.
        try {
            setContentView(R.layout.about_activity);
        } catch (UnsatisfiedLinkError e) {
            // the layout could not be inflated, close the screen
            finish();
            return;
        } catch (Exception e) {
            Logger.logException(e);
            finish();
            return;
        }
        s7.InsetsHelper.apply(this, findViewById(R.id.about_layout));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(x6.Translator.translate("About"));
        WebView view = findViewById(R.id.web_content);
        InputStream is = null;
        try {
            is = getAssets().open("about/about.html");
        } catch (IOException e) {
            e.printStackTrace();
        }

        String html = StreamUtil.readToString(is);

        // Set before loading so progress callbacks reach the dialog.
        view.setWebChromeClient(new ProgressChromeClient());
        JavaScriptBridge bridge = new JavaScriptBridge(this.getApplicationContext());
        // JavaScript must be on for the page to call javaApi.
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(bridge, "javaApi");
        // setForceDarkAllowed exists from API 29 on; the WebView may darken only when the
        // night-mode resource is true.
        if (Build.VERSION.SDK_INT >= 29) {
            if (getResources().getBoolean(R.bool.isNightMode)) {
                view.setForceDarkAllowed(true);
            }
        }
        // Shown before loading begins so it is already visible when the first progress callbacks
        // arrive.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(x6.Translator.translate("Please wait..."));
        progressDialog.setProgress(0);
        progressDialog.show();

        // Using the asset's own file URL as the base lets relative references in the HTML resolve
        // inside the about asset folder.
        view.loadDataWithBaseURL("file:///android_asset/about/about.html", html, "text/html", "utf-8", null);
    }

    private final class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressDialog.setProgress(newProgress);
            // Progress runs from 0 to 100; a value such as 40 only moves the bar, while 100 closes
            // the dialog.
            if (newProgress == 100) {
                progressDialog.dismiss();
            }
            super.onProgressChanged(view, newProgress);
        }

    }

}
