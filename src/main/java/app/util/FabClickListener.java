/*
 * Starts PresetUpdateService for an immediate, user-requested run when the floating button is
 * tapped.
 */
package app.util;

import android.content.Intent;
import android.view.View;

import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.presetupdater.service.PresetUpdateService;

/**
 * The floating action button: starts an update run now.
 */
public final class FabClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public FabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The intent names the service class explicitly, so only PresetUpdateService receives it.
        Intent intent = new Intent(activity, PresetUpdateService.class);
        // Active mode marks a run the user asked for, as opposed to one started by the alarm.
        intent.putExtra("active_mode", true);
        // A plain start: the activity is in the foreground, which allows it on every API level,
        // and the service moves itself to the foreground in onCreate when it can. A foreground
        // start would oblige it to do so, and onCreate may skip that (it catches the failure).
        activity.startService(intent);
    }
}
