/*
 * Runs the updater's main screen: a toolbar, a navigation drawer, a floating action button and an
 * editable download URL, with most of the work passed to helper listeners and tasks. onCreate sets
 * up preferences and counts runs, starts the working-folder and permission checks, schedules the
 * alarm and starts the maintenance and startup tasks. onResume binds the taximeter service and
 * listens for preference changes, and onPause undoes both. The start-up checks form a chain: first
 * a working folder picked through the system document tree picker, then each missing runtime
 * permission, then on Android 12 and later a battery optimization prompt. The static accessors at
 * the end let helper classes reach this activity's private fields and dialogs.
 */
package com.welbenix.android.presetupdater.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.logging.RotatingFileAppender;
import com.welbenix.android.presetupdater.settings.UserPreferenceActivity;
import com.welbenix.android.taximeter.ITaximeterService;

import java.util.Random;

import app.util.BackupConfirmListener;
import app.util.BackupTask;
import app.util.DialogClickListener;
import app.util.DownloadUrlWatcher;
import app.util.ErrorDialogListener;
import app.util.FabClickListener;
import app.util.LockController;
import app.util.LockDialogFragment;
import app.util.LogSendTask;
import app.util.LogUpdateReceiver;
import app.common.util.MaintenanceTask;
import app.util.PermissionList;
import app.util.PreferenceChangeListener;
import app.util.PresetBackupManager;
import app.util.RandomizeMinuteListener;
import app.util.RestoreConfirmListener;
import app.util.RestoreTask;
import app.util.ScopedStorage;
import app.util.StartupTask;
import app.common.util.StoragePermissionClickListener;
import app.util.StringCipher;
import app.util.TaximeterServiceConnection;
import app.util.UnlockDialogFragment;
import app.util.UpdateHelper;
import app.util.XxteaStringCipher;

/**
 * Main activity for the preset updater application.
 */
public final class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener {

    /**
     * Static, so every MainActivity instance shares this value; helper classes read and write it
     * through getStorageStatus and setStorageStatus.
     */
    private static int storageStatus;

    /**
     * Set only through setStartedTaximeter, saved in onSaveInstanceState and restored in
     * onRestoreInstanceState so it survives recreation, and read by unbindTaximeterService to
     * decide whether to stop the taximeter when the activity finishes.
     */
    private boolean startedTaximeter;
    /**
     * True between onPause and onResume; helpers read it through isPausedFor.
     */
    private boolean paused;
    /**
     * Starts true and is changed and read only through setSettingsEnabled and isSettingsEnabled;
     * this class itself never reads it.
     */
    private boolean settingsEnabled = true;
    /**
     * The helper, log appender, preferences, cipher and lock controller below are all assigned in
     * onCreate, so they are null until onCreate has run.
     */
    private UpdateHelper updateHelper;
    private SharedPreferences prefs;
    /**
     * Null until a helper stores the bound interface through setTaximeterService;
     * unbindTaximeterService null-checks it before calling it.
     */
    private ITaximeterService taximeterService = null;
    private RotatingFileAppender logAppender;
    private LockController lockController;
    private StringCipher cipher;
    private NavigationView navView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set to null when the taximeter package is missing or binding fails; bindTaximeterService and
     * unbindTaximeterService both do nothing when it is null, so no unbind is attempted for a
     * connection that was never bound.
     */
    private ServiceConnection serviceConnection = new TaximeterServiceConnection(this);

    /**
     * Registered in onResume and unregistered in onPause, so this activity only handles preference
     * changes while it is in the foreground.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PreferenceChangeListener(this);
    /**
     * Registered for local "log_update" broadcasts in onCreate and unregistered in onDestroy, so
     * it keeps receiving while the activity is paused.
     */
    private final BroadcastReceiver logReceiver = new LogUpdateReceiver(this);

    // Override method
    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        // Update the restore item to enable or disable it correctly
        updateRestoreMenu();
    }

    // Override method
    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        // Update the restore item to enable or disable it correctly
        updateRestoreMenu();
    }

    // Override method
    @Override
    public void onDrawerStateChanged(int newState) {
    }

    // Override method
    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    // Override method
    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press; only with the drawer closed does back leave the
        // activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    // Override method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full user orientation is only available from API 18
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // UpdateHelper is obtained first because the log appender is taken from it.
        updateHelper = UpdateHelper.getInstance(this);
        logAppender = updateHelper.getLogAppender();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        cipher = new XxteaStringCipher(this);
        lockController = new LockController(this, null);

        // Runs before the run count is updated, so on a first launch the working-folder dialog or
        // permission requests are started while RUN_COUNT still reads 0.
        checkWorkingFolder();
        // A RUN_COUNT of 0 marks a first launch; for example a fresh install reads 0, takes the
        // defaults branch, stores 1 and passes true to rescheduleAlarm below, while the next
        // launch reads 1, stores 2 and passes false.
        long runCount = prefs.getLong("RUN_COUNT", 0L);
        if (runCount == 0L) {
            // First run: apply the default settings and pick a random update minute.
            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
            // nextInt(60) gives a minute from 0 to 59.
            Random rnd = new Random();
            prefs.edit().putInt("PREF_UPDATE_MINUTE_BEGIN", rnd.nextInt(60)).apply();
        }

        // Increment the run count
        prefs.edit().putLong("RUN_COUNT", runCount + 1).apply();

        // Keep the keyboard hidden when the activity starts
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Set up the click listener for the fab
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new FabClickListener(this));

        // Set up the download URL edit field
        EditText downloadUrl = findViewById(R.id.download_url);
        // The field starts from the URL UpdateHelper reports; the watcher is added after setText,
        // so filling the field here does not reach DownloadUrlWatcher.
        downloadUrl.setText(UpdateHelper.getDownloadUrl(this, prefs));
        downloadUrl.addTextChangedListener(new DownloadUrlWatcher(this));

        // Set up the listener for the navigation view.
        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);

        // Update the backup and restore menus
        updateRestoreMenu();
        // The lock state decides whether the URL field and the backup, restore and settings items
        // can be used.
        updateLockMenu();

        // Set up the version number
        if (navView.getHeaderCount() > 0) {
            // Only header 0 is looked at; a header without the label simply shows no version.
            TextView versionLabel = navView.getHeaderView(0).findViewById(R.id.version_label);
            if (versionLabel != null) {
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // The package_version string is used as a format pattern with the installed
                    // versionName as its argument.
                    versionLabel.setText(String.format(getString(R.string.package_version), packageInfo.versionName));
                } catch (PackageManager.NameNotFoundException e) {
                    // Don't display a version if there's an exception
                }
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Both the toggle and this activity listen to the drawer: the toggle drives the toolbar's
        // drawer icon and this activity refreshes the restore item on open and close; syncState
        // then matches the icon to the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawer.addDrawerListener(this);
        drawerToggle.syncState();

        LocalBroadcastManager.getInstance(this).registerReceiver(logReceiver, new IntentFilter("log_update"));

        // When the package is absent the connection is dropped before onResume runs, so the later
        // bind does nothing and only this error dialog is shown.
        if (!updateHelper.isPackageInstalled("com.welbenix.android.taximeter")) {
            // Don't bind a service connection in this case
            serviceConnection = null;
            showResErrorDialog(R.string.install_taximeter_title, R.string.install_taximeter_msg);
        }

        // Passes true only on a first launch, judged from the run count read above.
        updateHelper.rescheduleAlarm(runCount == 0L);

        runMaintenanceTask();
        runStartupTask();
    }

    // Override method
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    // Override method
    @Override
    public void onDestroy() {
        // Undoes the receiver and drawer-toggle registrations made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logReceiver);
        ((DrawerLayout)findViewById(R.id.drawer_layout)).removeDrawerListener(drawerToggle);
        super.onDestroy();
    }

    // Override method
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_backup:
                // An existing backup is overwritten only after a yes in the confirmation dialog,
                // which hands off to BackupConfirmListener; without a backup BackupTask starts at
                // once.
                if (PresetBackupManager.hasBackup(this)) {
                    // Display overwrite warning
                    new AlertDialog.Builder(this)
                            .setCancelable(true)
                            .setIcon(R.drawable.ic_warning)
                            .setTitle(R.string.title_overwrite_backup)
                            .setMessage(R.string.message_overwrite_backup)
                            .setNegativeButton(R.string.alert_dialog_no, null)
                            .setPositiveButton(R.string.alert_dialog_yes, new BackupConfirmListener(this))
                            .show();
                } else {
                    new BackupTask(this, null).execute();
                }
                break;
            case R.id.nav_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.nav_lock:
                FragmentManager manager = getSupportFragmentManager();
                // A saved value means the app is locked, so the item opens the unlock dialog; the
                // fragment tags used here are the ones onPause looks up.
                if (updateHelper.hasSavedValue()) {
                    new UnlockDialogFragment().show(manager, "unlock_dialog_fragment");
                } else {
                    new LockDialogFragment().show(manager, "lock_dialog_fragment");
                }
                break;
            case R.id.nav_privacy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.nav_restore:
                if (PresetBackupManager.hasBackup(this)) {
                    // The listener is attached before setChecked(true), so RandomizeMinuteListener
                    // receives the default checked state even if the user never touches the box.
                    @SuppressLint("InflateParams")
                    View checkView = View.inflate(this, R.layout.checkbox, null);
                    CheckBox checkBox = checkView.findViewById(R.id.checkbox);
                    checkBox.setOnCheckedChangeListener(new RandomizeMinuteListener(this));
                    checkBox.setChecked(true);
                    checkBox.setText(R.string.randomize_minute);
                    // The checkbox view is shown with the warning, and a yes hands off to
                    // RestoreConfirmListener.
                    new AlertDialog.Builder(this)
                            .setView(checkView)
                            .setCancelable(true)
                            .setIcon(R.drawable.ic_warning)
                            .setTitle(R.string.title_restore_settings)
                            .setMessage(R.string.message_restore_settings)
                            .setNegativeButton(R.string.alert_dialog_no, null)
                            .setPositiveButton(R.string.alert_dialog_yes, new RestoreConfirmListener(this))
                            .show();
                } else {
                    // No backup - proceed without asking
                    new RestoreTask(this, null).execute();
                }
                break;
            case R.id.nav_send_logs:
                sendLogs();
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, UserPreferenceActivity.class));
                break;
            default:
                break;
        }
        // Every choice, unknown ids included, closes the drawer and reports the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Override method
    @Override
    public void onPause() {
        // The flag is set and the preference listener dropped first, so changes made while in the
        // background are not handled by this activity.
        paused = true;
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);

        // Dismiss lock dialogs that are not visible
        FragmentManager manager = getSupportFragmentManager();
        // Only lock or unlock dialogs that exist but are not visible are dismissed; a dialog that
        // is showing is left for the user.
        DialogFragment lockDialog = (DialogFragment)manager.findFragmentByTag("lock_dialog_fragment");
        if (lockDialog != null && !lockDialog.isVisible()) {
            lockDialog.dismiss();
        }
        DialogFragment unlockDialog = (DialogFragment)manager.findFragmentByTag("unlock_dialog_fragment");
        if (unlockDialog != null && !unlockDialog.isVisible()) {
            unlockDialog.dismiss();
        }
        // Pairs with the bind in onResume.
        unbindTaximeterService();
        super.onPause();
    }

    // Override method
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes come from checkAndRequestPermissions, which uses each permission's array
        // index; code 3 is handled apart from all the others.
        if (requestCode == 3) {
            // A denial for which a rationale may be shown brings up the storage explanation
            // dialog; any other denial shows the required-permissions error. A grant, or an empty
            // result from a cancelled request, goes on to the exact alarm check.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission request was denied.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    logAppender.logInfo(getString(R.string.permission_storage_msg));
                    new AlertDialog.Builder(this)
                            .setIcon(R.drawable.ic_warning)
                            .setTitle(R.string.permission_storage_title)
                            .setMessage(R.string.permission_storage_msg)
                            .setPositiveButton(R.string.alert_dialog_ok, new StoragePermissionClickListener(this))
                            .show();
                } else {
                    showResErrorDialog(R.string.required_permissions_title, R.string.required_permissions_msg);
                }
            } else {
                // The schedule exact alarm permission is only needed for Android 12+
                checkExactAlarmPermission();
            }
        } else {
            // For other codes the code indexes back into PermissionList to name the denied
            // permission; a grant or an empty result does nothing further here.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission request was denied.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, PermissionList.getPermissions()[requestCode])) {
                    // Functionality limited. Launch the request dialogs again.
                    checkWorkingFolder();
                } else {
                    // Cannot ask for permissions again; explain why they are required.
                    showResErrorDialog(R.string.required_permissions_title, R.string.required_permissions_msg);
                }
            }
        }
    }


    // Override method
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the flag under the same key onSaveInstanceState writes.
        startedTaximeter = savedInstanceState.getBoolean("startedTaximeter");
    }

    // Override method
    @Override
    public void onResume() {
        // Mirrors onPause in reverse: the paused flag is cleared, then the service is bound and
        // the preference listener registered.
        paused = false;
        super.onResume();
        bindTaximeterService();
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    // Override method
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("startedTaximeter", startedTaximeter);
        super.onSaveInstanceState(savedInstanceState);
    }

    // Event method
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 is the code selectWorkingFolder uses for the document tree picker.
        if (requestCode == 1) {
            // Result of the working folder selection
            if (data != null) {
                Uri folderUri = data.getData();
                if (folderUri != null) {
                    // A picked folder is stored; a cancelled pick or a missing URI leaves any
                    // earlier folder in place.
                    ScopedStorage.setExternalFolderUri(this, folderUri);
                }
            }
            // Access is checked for whatever folder is now stored, so a cancelled pick still
            // passes if an earlier folder kept its access; otherwise the working-folder error is
            // shown. With access, the same permission and exact alarm chain as checkWorkingFolder
            // follows.
            if (!ScopedStorage.hasPersistedAccess(this, ScopedStorage.getExternalFolderUri(this))) {
                showResErrorDialog(R.string.title_working_folder_required, R.string.message_working_folder_required);
            } else if (checkAndRequestPermissions()) {
                // The schedule exact alarm permission is only needed for Android 12+
                checkExactAlarmPermission();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Update the lock menu item and the items that are disabled while locked
    private void updateLockMenu() {
        // With no saved value the URL field, backup, restore and settings are usable and the item
        // offers locking; with a saved value they are disabled or hidden and the item offers
        // unlocking.
        EditText downloadUrl = findViewById(R.id.download_url);
        MenuItem lockItem = navView.getMenu().findItem(R.id.nav_lock);
        MenuItem settingsItem = navView.getMenu().findItem(R.id.nav_settings);
        MenuItem backupItem = navView.getMenu().findItem(R.id.nav_backup);
        MenuItem restoreItem = navView.getMenu().findItem(R.id.nav_restore);
        if (!updateHelper.hasSavedValue()) {
            lockItem.setTitle(R.string.lock_menu_item);
            lockItem.setIcon(R.drawable.ic_lock);
            downloadUrl.setEnabled(true);
            downloadUrl.setFocusable(true);
            downloadUrl.setFocusableInTouchMode(true);
            backupItem.setVisible(true);
            restoreItem.setVisible(true);
            settingsItem.setEnabled(true);
        } else {
            lockItem.setTitle(R.string.unlock_menu_item);
            lockItem.setIcon(R.drawable.ic_unlock);
            downloadUrl.setEnabled(false);
            downloadUrl.setFocusable(false);
            backupItem.setVisible(false);
            restoreItem.setVisible(false);
            settingsItem.setEnabled(false);
        }
    }

    // The restore item is only enabled when a backup exists
    private void updateRestoreMenu() {
        // Called on drawer open and close as well as in onCreate, so the item follows backups made
        // since the menu was last shown.
        navView.getMenu().findItem(R.id.nav_restore).setEnabled(PresetBackupManager.hasBackup(this));
    }

    /**
     * Cannot be cancelled, so the OK button and its ErrorDialogListener are the only way out; the
     * message is logged before the dialog is shown.
     */
    private void showErrorDialog(String title, String message) {
        logAppender.logInfo(message);
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setIcon(R.drawable.ic_error)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_ok, new ErrorDialogListener(this))
                .show();
    }

    /**
     * Unlike the error dialog this one can be cancelled, and its OK button only dismisses it; the
     * message is logged as well.
     */
    private void showWarningDialog(String title, String message) {
        logAppender.logInfo(message);
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_warning)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .show();
    }

    private void showResErrorDialog(int titleId, int messageId) {
        showErrorDialog(getString(titleId), getString(messageId));
    }

    private void sendLogs() {
        new LogSendTask(this).execute();
    }

    private void runMaintenanceTask() {
        new MaintenanceTask(this).execute();
    }

    private void runStartupTask() {
        new StartupTask(this).execute();
    }

    // Ask for a working folder first, then for the required permissions
    private void checkWorkingFolder() {
        // Without persisted access to the stored folder, a dialog that cannot be cancelled asks
        // for one and DialogClickListener handles the choice; permissions are checked only once
        // access exists, and the exact alarm check runs only when every permission is already
        // granted.
        if (!ScopedStorage.hasPersistedAccess(this, ScopedStorage.getExternalFolderUri(this))) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_info)
                    .setTitle(R.string.title_working_folder)
                    .setMessage(R.string.message_working_folder)
                    .setCancelable(false)
                    .setPositiveButton(R.string.alert_dialog_select, new DialogClickListener(this))
                    .show();
        } else if (checkAndRequestPermissions()) {
            checkExactAlarmPermission();
        }
    }

    /**
     * Binds by explicit package and class name; BIND_AUTO_CREATE creates the service if it is not
     * running.
     */
    private void bindTaximeterService() {
        if (serviceConnection != null) {
            Intent intent = new Intent();
            intent.setClassName("com.welbenix.android.taximeter",
                    "com.welbenix.android.taximeter.TaximeterService");
            // When bindService returns false the connection is dropped, so unbindTaximeterService
            // later skips the unbind, and a lost-connection error is shown.
            if (!bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                serviceConnection = null;
                showResErrorDialog(R.string.lost_connection_title, R.string.lost_connection_msg);
            }
        }
    }

    // Stop the taximeter if this activity started it and is finishing, then unbind
    private void unbindTaximeterService() {
        if (serviceConnection != null) {
            // Both conditions are needed: only a finishing activity that started the taximeter
            // stops it, so a configuration change or moving to the background leaves it running.
            if (isFinishing() && startedTaximeter) {
                // The field is read once into a local and null-checked; a RemoteException is only
                // logged and the unbind still goes ahead.
                ITaximeterService service = taximeterService;
                if (service != null) {
                    try {
                        service.stopTaximeter();
                    } catch (RemoteException e) {
                        Log.e("MainActivity", "RemoteException", e);
                    }
                }
            }
            unbindService(serviceConnection);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void selectWorkingFolder() {
        // Opens the system folder picker with persistable read and write grants requested. The
        // starting folder depends on RUN_COUNT: below 10 it is the primary storage root, so a
        // second launch reading 2 starts there, and from 10 on it is the Taximeter folder on that
        // storage.
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        // Start at the storage root during the first runs, later in the Taximeter folder
        intent.putExtra("android.provider.extra.INITIAL_URI",
                DocumentFile.fromTreeUri(this,
                        Uri.parse(prefs.getLong("RUN_COUNT", 0L) < 10L
                                ? "content://com.android.externalstorage.documents/tree/primary%3A"
                                : "content://com.android.externalstorage.documents/tree/primary%3ATaximeter")).getUri());
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        // The chosen folder comes back to onActivityResult under request code 1.
        startActivityForResult(intent, 1);
    }

    // Request each missing permission; the request code is the permission's index
    private boolean checkAndRequestPermissions() {
        // Each missing permission is requested in its own call, with its array index as the
        // request code, and the result is true only if every permission was already granted.
        // Example: with four permissions and those at indices 1 and 3 missing, two requests go out
        // with codes 1 and 3 and false is returned; an empty list returns true.
        String[] permissions = PermissionList.getPermissions();
        boolean granted = true;
        int index = 0;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, index);
                granted = false;
            }
            index++;
        }
        return granted;
    }

    // On Android 12+ ask to disable battery optimization when exact alarms can't be scheduled
    private void checkExactAlarmPermission() {
        // A null AlarmManager ends the check without any prompt.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // The prompt needs every one of these: API 31 or later, no MUTE_BATTERY_OPTIMIZATION key,
        // exact alarms not allowed, and the app not already exempt from battery optimization.
        // contains tests only whether the key exists, so once muted the prompt never returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !prefs.contains("MUTE_BATTERY_OPTIMIZATION")
                && !alarmManager.canScheduleExactAlarms()) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                // Cancel only closes the dialog, the neutral button mutes future prompts, and OK
                // opens the battery optimization settings.
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_info)
                        .setTitle(R.string.title_battery_optimization)
                        .setMessage(R.string.message_battery_optimization)
                        .setCancelable(false)
                        .setNegativeButton(R.string.alert_dialog_cancel, null)
                        .setNeutralButton(R.string.alert_dialog_mute, (dialog, which) -> muteBatteryOptimization(dialog, which))
                        .setPositiveButton(R.string.alert_dialog_ok, (dialog, which) -> openBatterySettings(dialog, which))
                        .show();
            }
        }
    }

    private void openBatterySettings(DialogInterface dialog, int which) {
        try {
            // A device without that settings screen throws ActivityNotFoundException, which is
            // only logged.
            startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
        } catch (ActivityNotFoundException e) {
            Log.e("MainActivity", "Unexpected exception", e);
        }
    }

    private void muteBatteryOptimization(DialogInterface dialog, int which) {
        // Stores the key that checkExactAlarmPermission tests for, which stops the prompt.
        prefs.edit().putBoolean("MUTE_BATTERY_OPTIMIZATION", true).apply();
        logAppender.logInfo(getString(R.string.battery_optimization_muted));
    }

    /**
     * Lock and unlock pass straight to LockController's static methods with this activity's
     * controller; neither refreshes the menu itself, which is what refreshLockMenu is for.
     */
    public void lock(boolean lockAll, String password) {
        LockController.callLock(lockController, lockAll, password);
    }

    public void unlock(String password) {
        LockController.callTryUnlock(lockController, password);
    }

    // Accessors used by the helper classes
    public static void startFolderSelection(MainActivity activity) {
        // The static wrappers from here on give helper classes access to this activity's private
        // fields and methods; each setter returns the value it stores.
        activity.selectWorkingFolder();
    }

    public static int getStorageStatus() {
        return storageStatus;
    }

    public static int setStorageStatus(int status) {
        storageStatus = status;
        return status;
    }

    public static SharedPreferences getPrefs(MainActivity activity) {
        return activity.prefs;
    }

    public static RotatingFileAppender getLogAppender(MainActivity activity) {
        return activity.logAppender;
    }

    public static ITaximeterService getTaximeterService(MainActivity activity) {
        return activity.taximeterService;
    }

    public static void checkWorkingFolderFor(MainActivity activity) {
        activity.checkWorkingFolder();
    }

    /**
     * The interface stored here is the one unbindTaximeterService uses to stop the taximeter.
     */
    public static ITaximeterService setTaximeterService(MainActivity activity, ITaximeterService service) {
        activity.taximeterService = service;
        return service;
    }

    public static void showWarningDialogFor(MainActivity activity, String title, String message) {
        activity.showWarningDialog(title, message);
    }

    public static UpdateHelper getUpdateHelper(MainActivity activity) {
        return activity.updateHelper;
    }

    public static boolean isSettingsEnabled(MainActivity activity) {
        return activity.settingsEnabled;
    }

    public static StringCipher getCipher(MainActivity activity) {
        return activity.cipher;
    }

    public static boolean setSettingsEnabled(MainActivity activity, boolean enabled) {
        activity.settingsEnabled = enabled;
        return enabled;
    }

    /**
     * Call after the lock state changes so the menu and URL field match hasSavedValue again.
     */
    public static void refreshLockMenu(MainActivity activity) {
        activity.updateLockMenu();
    }

    public static void showResErrorDialogFor(MainActivity activity, int titleId, int messageId) {
        activity.showResErrorDialog(titleId, messageId);
    }

    public static void showErrorDialogFor(MainActivity activity, String title, String message) {
        activity.showErrorDialog(title, message);
    }

    /**
     * Reports the flag set in onPause and cleared in onResume.
     */
    public static boolean isPausedFor(MainActivity activity) {
        return activity.paused;
    }

    /**
     * Must be set to true for unbindTaximeterService to stop the taximeter when the activity
     * finishes; the value is also kept across recreation.
     */
    public static boolean setStartedTaximeter(MainActivity activity, boolean started) {
        activity.startedTaximeter = started;
        return started;
    }
}
