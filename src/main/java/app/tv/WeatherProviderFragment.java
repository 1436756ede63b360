/*
 * Lets the user pick the current-weather provider for one location, showing each provider's
 * temperature and icon beside its row. onCreateActions builds one checkable row per provider.
 * onStart starts a parallel composite of weather loads, and as each load finishes a listener
 * rebuilds the matching row through updateItem. onStop cancels the loads and persists a changed
 * choice. isActionsEnabled runs the confirmation flow: it may first offer to switch the forecast
 * too, then asks whether to drop a pending current load before applying the selection.
 */
package app.tv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import providers.ItemText;
import providers.LocationHolder;
import providers.WeatherProvider;
import providers.WeatherProviders;

import time.Clock;

import astro.DayTimeCalculator;

import lists.ListSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;

import icons.IconResources;

import x6.Localizer;

import yo.app.R;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.ui.WeatherIconPicker;
import yo.lib.mp.model.weather.MomentWeather;
import yo.lib.mp.model.weather.WeatherLoadTask;
import yo.lib.mp.model.weather.WeatherManager;
import yo.lib.mp.model.weather.WeatherRequest;
import yo.lib.mp.model.weather.WeatherUtil;
import yo.lib.mp.model.weather.cache.CurrentWeatherRecord;
import yo.lib.mp.model.weather.cache.WeatherCache;
import yo.lib.mp.model.weather.cache.WeatherCacheRecord;


/**
 * Weather service (provider) selector for TV.
 *
 */
public class WeatherProviderFragment extends BaseGuidedStepFragment {

/**
 * Stored provider id at open time, with a missing id held as "default".
 */
private String initialProviderId;
/**
 * Null stands for the "default" row, so comparisons below map null back to "default".
 */
private String selectedProviderId;
private List<WeatherProvider> providers;
/**
 * Index of the checked row, used to name the provider in the change dialog.
 */
private int selectedIndex;
private LocationHolder locationHolder;
private DayTimeCalculator dayTimeCalculator;
private WeatherIconPicker iconPicker;
/**
 * Computed once when the actions are built, and passed to the icon picker for every row.
 */
private boolean isDayTime;
/**
 * Runs when the whole load group finishes, detaching itself and clearing loadTasks so a later
 * start can load again.
 */
private EventListener<Event> groupFinishListener = new EventListener<Event>() {
    @Override
    public void onEvent(Event event) {
        // Guards against a call after onStop has already cancelled and cleared the group.
        if (groupFinishListener == null || loadTasks == null) return;
        loadTasks.onFinishSignal.remove(groupFinishListener);
        loadTasks = null;
    }
};

/**
 * Non-null while a load group is running; loadAllProviders uses it to avoid starting twice.
 */
private CompositeTask loadTasks;
/**
 * Set in onStop so that late load results no longer touch the rows.
 */
private boolean isStopped;
private EventListener<Event> loadListener = new EventListener<Event>() {
    @Override
    public void onEvent(Event event) {
        if (isStopped) return;
        final WeatherLoadTask task = (WeatherLoadTask)((TaskEvent)event).getTask();
        // Each task reports once, so the listener is removed to drop the task's reference to this
        // page.
        task.onFinishSignal.remove(this);
        final WeatherRequest request = task.getRequest();
        int index = ListSearch.indexOf(providers, new ListSearch.Matcher<WeatherProvider>() {
            protected boolean matches() {
                // A request without a provider id belongs to the "default" row.
                if (request.getProviderId() == null) return "default".equals(item.id);
                return item.id.equals(request.getProviderId());
            }
        });
        updateItem(index);
    }

};

@Override
public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    // The location comes from the activity's "locationId" extra, and the code requires it to
    // resolve.
    locationHolder = new LocationHolder();
    locationHolder.load(requireActivity().getIntent().getStringExtra("locationId"));
    iconPicker = new WeatherIconPicker();
    long now = Clock.now();
    LocationInfo info = locationHolder.getInfo();
    Objects.requireNonNull(info);

    // day time
    isDayTime = isDayTimeAt(now, info);


    // Row ids are indexes into this list, which is kept in providers for clicks and for
    // updateItem.
    List<WeatherProvider> providers = WeatherProviders.list();
    String providerId = WeatherManager.getProviderId("current");
    if (providerId == null) providerId = "default";
    initialProviderId = selectedProviderId = providerId;

    for (int i = 0; i < providers.size(); i++) {
        WeatherProvider provider = providers.get(i);
        // Appends the description in parentheses, for example "Name ( text )", or nothing when it
        // is absent.
        String tmp = provider.description == null ? "" : " ( " + provider.description.toString() + " )";
        String name = provider.name + tmp;
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(i)
                .title(name)
                .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                .description("")
                .build();
        // Only the matching entry is checked; if none matches, both ids keep the stored one.
        if (provider.id.equals(providerId)) {
            initialProviderId = providerId;
            selectedProviderId = providerId;
            selectedIndex = i;

            action.setChecked(true);
        }
        // Each row starts with a progress drawable, which updateItem replaces once that provider's
        // data is known.
        action.setIcon(
          ContextCompat.getDrawable(requireActivity(), R.drawable.progress_drawable)
        );
        actions.add(action);
    }
    this.providers = providers;
}

@Override
public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    String title = Localizer.get("Current weather");
    String name = getString(R.string.app_name);
    Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_white_48dp);
    return new GuidanceStylist.Guidance(title, null, name, icon);
}

/**
 * Returns true when the forecast offer dialog is shown, or when the change dialog is shown because
 * a current load is pending. Returns false when the choice is unchanged or was applied directly.
 */
@Override
public boolean isActionsEnabled() {
    boolean allow = true;
    // A click on "default" leaves null in selectedProviderId, compared here as "default".
    if (!Objects.equals(initialProviderId, selectedProviderId == null ? "default" : selectedProviderId)) {
        // The forecast offer comes first; its answer later runs checkCurrentProviderChange itself.
        if (shouldOfferForecast()) {
            showForecastOfferDialog();
            return allow;
        }
        // checkCurrentProviderChange returns true when it applied the selection at once, so allow
        // becomes false.
        allow = !checkCurrentProviderChange();
    } else {
        allow = false;
    }
    return allow;
}

@Override
public void onStart() {
    super.onStart();
    if (!canNavigate()) return;
    // Clears the stop flag before loading so that new results update the rows.
    isStopped = false;
    loadAllProviders();
}

@Override
public void onStop() {
    if (!canNavigate()) {
        super.onStop();
        return;
    }
    // Unlike isActionsEnabled, a null selection differs from "default" here, so choosing the
    // default row writes "default" explicitly.
    if (!Objects.equals(initialProviderId, selectedProviderId)) {
        String providerId = selectedProviderId == null ? "default" : selectedProviderId;
        WeatherManager.setProviderId("current", providerId);
        locationHolder.save();
    }
    // Cancels loads still running so that their results arrive after the page has stopped.
    if (loadTasks != null) {
        loadTasks.cancel();
        loadTasks = null;
    }
    isStopped = true;
    super.onStop();
}

@Override
public void onGuidedActionClicked(GuidedAction action) {
    int i = (int)action.getId();
    String id = providers.get(i).id;
    selectedProviderId = ("default".equals(id) || "".equals(id)) ? null : id;
    // Kept so that the change dialog can name the clicked provider.
    selectedIndex = i;
    super.onGuidedActionClicked(action);
}

private void loadAllProviders() {
    // A group already in flight is left to finish rather than started again.
    if (loadTasks != null) return;
    loadTasks = new CompositeTask();

    for(int i = 0; i < providers.size(); i++) {
        WeatherProvider provider = providers.get(i);
        String id = locationHolder.getInfo().getId();
        String providerId = provider.id;
        // Default and empty ids become null so the request uses the default provider, as
        // updateItem does.
        if ("default".equals(providerId) || "".equals(providerId)) providerId = null;
        WeatherRequest request = new WeatherRequest(id, "current", providerId);
        // Tags these requests as coming from this TV provider list.
        request.clientItem = "tvCurrentProviders";

        // A cached record that is already up to date is shown at once, before its load task
        // reports.
        WeatherCacheRecord r = WeatherManager.getCache().getRecord(request, false);
        if (r != null && r.isUpdated()) {
            updateItem(i);
        }

        Task loadTask = new WeatherLoadTask(request);
        loadTask.onFinishSignal.add(loadListener);
        // Loads run in parallel, so rows update in the order the providers answer.
        loadTasks.add(loadTask, true, "parallel");
    }
    // Attached after all tasks are added, so the group listener fires once for the whole set.
    loadTasks.onFinishSignal.add(groupFinishListener);
    loadTasks.start();
}

/**
 * Rebuilds row i from the cache: the temperature becomes the description and a tinted weather icon
 * is set. Without loaded weather, the description is empty and the icon is transparent. A new
 * action replaces the old one, and the list is set again.
 */
private void updateItem(int i) {

    WeatherProvider provider = providers.get(i);
    GuidedAction action = getActions().get(i);
    String title = provider.name;
    ItemText t = new ItemText();
    // The picked icon is an offset added to this base resource id.
    int iconId = IconResources.INSTANCE.getBaseIconId();

    WeatherCache weatherCache = WeatherManager.getCache();
    LocationInfo info = locationHolder.getInfo();
    String providerId = provider.id;
    // As in the load path, "default" and the empty id map to null.
    if ("default".equals(providerId) || "".equals(providerId)) providerId = null;
    WeatherRequest request = new WeatherRequest(info.getId(), "current", providerId);
    WeatherCacheRecord r = weatherCache.getRecord(request, false);

    int resId;
    String description;
    if (r != null && r.isWeatherLoaded()) {
        MomentWeather weather = ((CurrentWeatherRecord)r).weather;
        t.temperature = WeatherUtil.formatTemperature(weather, false, false);
        iconId += iconPicker.pickForDayTime(weather, isDayTime);
        // Unlike t.temperature, this formatting passes true as its first flag.
        description = WeatherUtil.formatTemperature(weather, true, false);
        resId = iconId;
    } else {
        resId = R.drawable.transparent_rect;
        description = "";
    }

    // Copies the current actions so one entry can be swapped before setActions redraws the list.
    List<GuidedAction> actions = new ArrayList(getActions());
    GuidedAction a = new GuidedAction.Builder(getActivity())
            .id(i)
            .title(action.getTitle())
            .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
            .description(description)
            .build();
    // Only a positive resource id is loaded as an icon.
    if(resId > 0) {
        Drawable icon = ContextCompat.getDrawable(getActivity(), resId).mutate();
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // Tints the icon white at alpha 204 of 255, about 80% opacity.
        icon.setAlpha(204);
        a.setIcon(icon);
    }
    // Keeps the check mark on the selected row; a null selection is the "default" row.
    if (provider.id.equals(selectedProviderId == null ? "default" : selectedProviderId)) {
        a.setChecked(true);
    }
    actions.set(i, a);
    setActions(actions);
}


/**
 * True only on the first offer, when a Foreca current provider is chosen and the forecast provider
 * is not already "foreca".
 */
private boolean shouldOfferForecast() {
    if (!firstRun) return false;
    return
            ("foreca".equals(selectedProviderId) || "foreca-nowcasting".equals(selectedProviderId))
                    && !"foreca".equals(WeatherManager.getProviderId("forecast"));
}

private void showForecastOfferDialog() {
    // Cleared so the offer appears once; cancelling the dialog sets it back so the offer can
    // return.
    firstRun = false;
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(Localizer.format("Receive Weather Forecast from \"{0}\" as well?", WeatherManager.getProviderName("foreca")));
    builder.setPositiveButton(Localizer.get("Yes"), (dialog, which) -> onEnableForecastConfirmed(dialog, which));
    builder.setNegativeButton(Localizer.get("No"), (dialog, which) -> onEnableForecastDeclined(dialog, which));
    builder.setOnCancelListener(dialog -> onDialogCancelled(dialog));
    AlertDialog dialog = builder.create();
    dialog.show();
}

private void showChangeProviderDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Names the provider in the clicked row and the location to confirm the change for.
    builder.setMessage(Localizer.format("Do you want to use \"{0}\" for \"{1}\"?", providers.get(selectedIndex).name, locationHolder.getInfo().getName()));
    builder.setPositiveButton(Localizer.get("Yes"), (dialog, which) -> onUseCurrentConfirmed(dialog, which));
    builder.setNegativeButton(Localizer.get("No"), (dialog, which) -> onUseCurrentDeclined(dialog, which));
    AlertDialog dialog = builder.create();
    dialog.show();
}

/**
 * If the location has a pending current-weather load, asks first and returns false. Otherwise it
 * applies the choice without cancelling anything and returns true.
 */
private boolean checkCurrentProviderChange() {
    if (locationHolder.findPendingLoad("current") != null) {
        showChangeProviderDialog();
        return false;
    }
    applyProviderSelection(false);
    return true;
}


/**
 * Set to false when the forecast offer is shown.
 */
private boolean firstRun = true;
/**
 * Set when the user accepts the forecast offer, so confirming the change also removes the pending
 * forecast task.
 */
private boolean forecastRequested;

private void onEnableForecastConfirmed(DialogInterface dialog, int which) {
    forecastRequested = true;
    WeatherManager.setProviderId("forecast", "foreca");
    // The page closes at once only when the choice was applied directly; otherwise the change
    // dialog decides.
    if (checkCurrentProviderChange()) popBackStack();
}

private void onEnableForecastDeclined(DialogInterface dialog, int which) {
    if (checkCurrentProviderChange()) popBackStack();
}

private void onDialogCancelled(DialogInterface dialog) {
    firstRun = true;
}

/**
 * Yes drops the pending load task or tasks before switching providers.
 */
private void onUseCurrentConfirmed(DialogInterface dialog, int which) {
    applyProviderSelection(true);
    popBackStack();
}

/**
 * No switches providers but keeps the pending tasks.
 */
private void onUseCurrentDeclined(DialogInterface dialog, int which) {
    applyProviderSelection(false);
    popBackStack();
}

/**
 * Stores the selection as the current provider, with null written as "default". When doTaskCancel
 * is true, it first removes the pending current task, and also the forecast task if the forecast
 * offer was accepted.
 */
private void applyProviderSelection(boolean doTaskCancel) {
    String providerId = selectedProviderId;
    if (doTaskCancel) {
        locationHolder.removeTask("current");
        if (forecastRequested) {
            locationHolder.removeTask("forecast");
        }
    }
    WeatherManager.setProviderId("current", providerId == null ? "default" : providerId);
}

/**
 * Created lazily and reused across calls.
 */
public DayTimeCalculator getDayTimeCalculator() {
    if (dayTimeCalculator == null) {
        dayTimeCalculator = new DayTimeCalculator();
    }
    return dayTimeCalculator;
}

/**
 * Moves the shared calculator to the given moment, then compares the sun's elevation at the
 * location with zero.
 */
public boolean isDayTimeAt(long moment, LocationInfo locationInfo) {
    DayTimeCalculator dayTimeCalculator = getDayTimeCalculator();
    dayTimeCalculator.setTime(moment);
    return dayTimeCalculator.getSunPosition(locationInfo.getEarthPosition()).elevation < 0;
}
}
