/*
 * Runs the updater's main screen: it checks the working folder and runtime permissions, wires the
 * drawer menu, the URL field and the floating button to helper listeners and tasks, and binds to a
 * separate taximeter service while the activity is in the foreground. onCreate reads the run
 * counter, seeds first-run preferences and then starts InitTask and StartupTask. onResume and
 * onPause form matched pairs: the service binding and the preference listener are set up in the
 * first and torn down in the second. Fields and the static accessors at the end expose this state
 * to the listener, receiver and task classes constructed with this activity.
 */
package com.welbenix.android.presetupdater;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.welbenix.android.presetupdater.logging.RotatingFileAppender;
import com.welbenix.android.presetupdater.settings.UserPreferenceActivity;
import com.welbenix.android.taximeter.ITaximeterService;

import java.util.Random;

import x.y.z.AppSettings;
import x.y.z.BackupConfirmListener;
import x.y.z.BackupPolicy;
import x.y.z.BackupTask;
import x.y.z.ErrorDialogListener;
import x.y.z.FabClickListener;
import x.y.z.InitTask;
import x.y.z.LockDialogFragment;
import x.y.z.LogUpdateReceiver;
import x.y.z.PermissionRationaleListener;
import x.y.z.PrefChangeListener;
import x.y.z.RandomizeMinuteListener;
import x.y.z.RestoreConfirmListener;
import x.y.z.RestoreTask;
import x.y.z.SelectFolderListener;
import x.y.z.SendLogsTask;
import x.y.z.ServiceHelper;
import x.y.z.StartupTask;
import x.y.z.TaximeterConnection;
import x.y.z.TaximeterHelper;
import x.y.z.UiHelper;
import x.y.z.UnlockDialogFragment;
import x.y.z.UrlTextWatcher;
import x.y.z.WorkingFolderUtils;

/**
 * Main screen of the preset updater.
 *
 */
public final class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener {

	/**
	 * List of permissions required by the application.
	 * <ul>
	 * <li>{@link Manifest.permission#INTERNET} </li>
	 * <li>{@link Manifest.permission#RECEIVE_BOOT_COMPLETED} </li>
	 * <li>{@link Manifest.permission#ACCESS_NETWORK_STATE} </li>
	 * <li>{@link Manifest.permission#WRITE_EXTERNAL_STORAGE} </li>
	 * </ul>
	 */
	public static final String[] requiredPermissions = {
			Manifest.permission.INTERNET,
			Manifest.permission.RECEIVE_BOOT_COMPLETED,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
	
	/**
	 * Status code.
	 */
	public static int statusCode;
	
	/**
	 * Active state flag, defaults to <code>true</code>.
	 */
	public boolean active = true;

	/**
	 * Taximeter application service.
	 */
	public ServiceHelper taximeterHelper;

	/**
	 * Indicates taximeter application has been started from within the
	 * aplication.
	 */
	public boolean startedTaximeter;

	/**
	 * Taximeter service.
	 * 
	 * @see ITaximeterService
	 */
	public ITaximeterService taximeterService = null;

	/**
	 * Connects the client with the server side service component.
	 * 
	 * @see TaximeterConnection
	 * @see ServiceConnection
	 */
	public ServiceConnection taximeterConnection = new TaximeterConnection(this);

	/**
	 * Indicates the application is running in the background.
	 */
	public boolean paused;
	
	/**
	 * Shared preferences.
	 */
	public SharedPreferences prefs;
	
	/**
	 * Listener for shared preference changes.
	 * 
	 * @see PrefChangeListener
	 * @see OnSharedPreferenceChangeListener
	 */
	public final OnSharedPreferenceChangeListener prefListener = new PrefChangeListener(this);

	/**
	 * Shared settings.
	 * 
	 * @see AppSettings
	 */
	public AppSettings settingsManager;
	
	/**
	 * Rotating file appender for logging.
	 * @see RotatingFileAppender
	 */
	public RotatingFileAppender logAppender;
	
	/**
	 * Receives log update events.
	 * @see LogUpdateReceiver
	 * @see BroadcastReceiver
	 */
	public final BroadcastReceiver logReceiver = new LogUpdateReceiver(this);
	
	/**
	 * Navigation view with drawer menu.
	 * @see NavigationView
	 */
	public NavigationView navigationView;
	
	/**
	 * Shows log lines and messages in the UI.
	 * @see UiHelper
	 */
	public UiHelper uiHelper;
	
	/**
	 * Hamburger icon for drawer menu.
	 * @see ActionBarDrawerToggle
	 */
	public ActionBarDrawerToggle drawerToggle;
	
	/**
	 * Attempt to bind to the service.
	 * @see ServiceConnection
	 */
	private void bindTaximeter() {
		// A null connection means onCreate found the taximeter package missing or an earlier bind
		// failed. In that case no bind is attempted, and unbindTaximeter skips unbinding as well.
		if (taximeterConnection != null) {
			Intent serviceIntent = new Intent();
			serviceIntent.setClassName("com.welbenix.android.taximeter",
					"com.welbenix.android.taximeter.TaximeterService");
			// On failure the connection is set to null, so unbindTaximeter never calls
			// unbindService for a binding that does not exist. From then on the connection stays
			// null for this activity instance.
			if (!bindService(serviceIntent, taximeterConnection, BIND_AUTO_CREATE)) {
				taximeterConnection = null;
				showErrorDialog(R.string.lost_connection_title, R.string.lost_connection_msg);
			}
		}
	}
	
	/**
	 * Send feedback logs to developer.
	 */
	private void sendLogs() {
		new SendLogsTask(this).execute();
	}
	
  @Override
  @SuppressLint("NewApi")
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Code 1 is the one openFolderPicker passes. A cancelled picker gives null data and stores no
    // folder, but permissions are still requested either way.
    if (requestCode == 1) {
      if (data != null) {
        Uri uri = data.getData();
        if (uri != null) {
          WorkingFolderUtils.setWorkingFolder(this, uri);
        }
      }
      requestPermissions();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
	
	@Override
	public void onBackPressed() {
		// The back key first closes an open drawer. Only when the drawer is closed does the
		// activity handle back itself.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
			finish();
		}
	}

	/**
	 * Sets the active state of the activity.
	 * 
	 * @param activity The activity.
	 * @param active <code>true</code> if application is active, 
	 *   otherwise <code>false</code>.
	 * @return The new value.
	 */
	public static boolean setActive(MainActivity activity, boolean active) {
		activity.active = active;
		return active;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SCREEN_ORIENTATION_FULL_USER needs API level 18, so earlier versions use the sensor
		// variant.
		if (android.os.Build.VERSION.SDK_INT >= 18) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
    // settingsManager and logAppender must exist before checkWorkingFolder, because its dialogs
    // and the error dialogs append their messages to logAppender.
    settingsManager = AppSettings.getInstance(this);
    logAppender = settingsManager.getLogAppender();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.taximeterHelper = new TaximeterHelper(this);
		this.uiHelper = new UiHelper(this, null);
    this.checkWorkingFolder();
		// A stored count of 0 marks the first launch. It seeds defaults and the update minute, and
		// the value read here is later passed to handleFirstRun.
		long runCount = this.prefs.getLong("RUN_COUNT", 0);
		if (runCount == 0 ) {
		  // With readAgain false, default values are written only if they were never applied
		  // before, so existing user choices are kept.
		  PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		  // Pick a random minute for the updates.
      Random randomGenerator = new Random();
		  // nextInt(60) yields 0 to 59. For example, 37 is stored as PREF_UPDATE_MINUTE_BEGIN.
		  int pauseMinutes = randomGenerator.nextInt(60);
		  this.prefs.edit().putInt("PREF_UPDATE_MINUTE_BEGIN", pauseMinutes).apply();
		}
		// The counter grows on every onCreate, so after the first launch it is 1 and the first-run
		// branch is skipped from then on.
		this.prefs.edit().putLong("RUN_COUNT", runCount + 1).apply();
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new FabClickListener(this));
		
		EditText urlField = (EditText) findViewById(R.id.download_url);
    // The text is set before the watcher is added, so loading the stored URL does not trigger
    // UrlTextWatcher.
    urlField.setText(AppSettings.getDownloadUrl(this, this.prefs));
    urlField.addTextChangedListener(new UrlTextWatcher(this));

		navigationView = (NavigationView) findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);
		// Both updates look up menu items through navigationView, so they must follow its
		// assignment.
		this.updateRestoreMenu();
    this.updateLockUi();
		
    // Show the package version in the drawer header.
    if (navigationView.getHeaderCount() > 0) {
      View header = navigationView.getHeaderView(0);
      TextView label = (TextView) header.findViewById(R.id.version_label);
      if (label != null) {
        try {
          String packageVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
          label.setText(String.format(this.getString(R.string.package_version), packageVersion));
        } catch (PackageManager.NameNotFoundException e) {
          // Just proceed.
        }
      }
    }

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    // The toggle draws the menu icon in the toolbar; syncState matches the icon to the drawer's
    // current open or closed state.
    drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(drawerToggle);
		// The activity itself also listens to the drawer, so the restore item is refreshed
		// whenever the drawer opens or closes.
		drawer.addDrawerListener(this);
		drawerToggle.syncState();

		// The receiver is registered for the whole lifetime of the activity, including while it is
		// paused. It is removed in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(logReceiver, new IntentFilter("log_update"));
		// Clearing the connection makes every later bindTaximeter and unbindTaximeter call a
		// no-op, and the error dialog tells the user to install the taximeter app.
		if (!this.settingsManager.isTaximeterInstalled("com.welbenix.android.taximeter")) {
      this.taximeterConnection = null;
			this.showErrorDialog(R.string.install_taximeter_title, R.string.install_taximeter_msg);
		}

    // runCount still holds the value read before the increment, so only the first launch passes
    // true.
    settingsManager.handleFirstRun(runCount == 0);
		// InitTask is started before StartupTask, and both are started after every listener and
		// receiver above is in place.
		this.startInitTask();
		this.startStartupTask();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
		// This undoes the registration made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.logReceiver);
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Only the toggle is removed here; the activity's own drawer listener is not removed.
		drawer.removeDrawerListener(drawerToggle);
		super.onDestroy();
	}
	
	@Override
	public void onDrawerClosed(@NonNull View drawerView) {
		// The restore item's enabled state follows BackupPolicy.needsConfirmation, so it is
		// re-evaluated each time the drawer closes or opens.
		this.updateRestoreMenu();
	}

	@Override
	public void onDrawerOpened(@NonNull View drawerView) {
		this.updateRestoreMenu();
		
	}
	
	@Override
  public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
	}
	
	@Override
  public void onDrawerStateChanged(int newState) {
	}
	
	@Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.nav_settings:
			Intent intent = new Intent(this, UserPreferenceActivity.class);
			startActivity(intent);
			break;
		case R.id.nav_lock:
			FragmentManager fragmentManager = getSupportFragmentManager();
			// The lock item toggles: a locked app offers the unlock dialog, an unlocked one the
			// lock dialog. The tags are the ones onPause looks up.
			if (this.settingsManager.isLocked()) {
				DialogFragment unlockFragment = new UnlockDialogFragment();
				unlockFragment.show(fragmentManager, "unlock_dialog_fragment");
			}
			else {
				DialogFragment lockFragment = new LockDialogFragment();
				lockFragment.show(fragmentManager, "lock_dialog_fragment");
			}
			break;
		case R.id.nav_backup:
			// The same needsConfirmation check decides both cases. If it returns true, the user
			// must confirm through BackupConfirmListener; otherwise BackupTask runs at once.
			if (BackupPolicy.needsConfirmation(this)) {
        new AlertDialog.Builder(this).setCancelable(true).setIcon(R.drawable.ic_warning)
            .setTitle(R.string.title_overwrite_backup).setMessage(R.string.message_overwrite_backup)
            .setNegativeButton(R.string.alert_dialog_no, null)
            .setPositiveButton(R.string.alert_dialog_yes, new BackupConfirmListener(this)).show();
			}
			else {
				new BackupTask(this, null).execute();
			}
			break;
		case R.id.nav_restore:
			if (BackupPolicy.needsConfirmation(this)) {
        // The restore prompt carries a checkbox, handled by RandomizeMinuteListener. The listener
        // is attached before setChecked(true), so it is already in place when the box is checked.
        View pauseLayout = View.inflate(this, R.layout.checkbox, null);
        CheckBox checkbox = (CheckBox) pauseLayout.findViewById(R.id.checkbox);
        checkbox.setOnCheckedChangeListener(new RandomizeMinuteListener(this));
        checkbox.setChecked(true);
        checkbox.setText(R.string.randomize_minute);
        new AlertDialog.Builder(this).setView(pauseLayout).setCancelable(true).setIcon(R.drawable.ic_warning)
            .setTitle(R.string.title_restore_settings).setMessage(R.string.message_restore_settings)
            .setNegativeButton(R.string.alert_dialog_no, null)
            .setPositiveButton(R.string.alert_dialog_yes, new RestoreConfirmListener(this)).show();
			}
			else {
				new RestoreTask(this, null).execute();
			}
			break;
		case R.id.nav_help:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.nav_send_logs:
			this.sendLogs();
			break;
		default:
			break;
		}

		// Every item, including unknown ids, closes the drawer and reports the selection as
		// handled.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public void onPause() {
		this.paused = true;
		// The listener is removed on every pause and registered again in onResume, so preference
		// changes made while paused do not reach PrefChangeListener.
		this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefListener);
		FragmentManager fm = getSupportFragmentManager();
		// A lock or unlock dialog fragment that is found under its tag but is not visible is
		// dismissed.
		DialogFragment lockFragment = (DialogFragment) fm.findFragmentByTag("lock_dialog_fragment");
		if (lockFragment != null && !lockFragment.isVisible()) {
			lockFragment.dismiss();
		}
		DialogFragment unlockFragment = (DialogFragment) fm.findFragmentByTag("unlock_dialog_fragment");
		if (unlockFragment != null && !unlockFragment.isVisible()) {
			unlockFragment.dismiss();
		}
		// The service is unbound on every pause; whether the taximeter is also stopped depends on
		// isFinishing in unbindTaximeter.
		unbindTaximeter();
		super.onPause();
	}

	@Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    // Without a valid working folder, every permission result is ignored and the folder error is
    // shown instead.
    if (!WorkingFolderUtils.isWorkingFolderValid(this, WorkingFolderUtils.getWorkingFolder(this))) {
      this.showErrorDialog(R.string.title_working_folder_required, R.string.message_working_folder_required);
    } else {
      // Request codes are indexes into requiredPermissions, so 3 means WRITE_EXTERNAL_STORAGE,
      // which gets its own rationale dialog.
      if (requestCode == 3) {
        // Each request carries exactly one permission, so only grantResults[0] matters. An empty
        // array, which happens when the request is interrupted, is ignored.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          // Storage permissions were not granted.
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String message = this.getString(R.string.permission_storage_msg);
            this.logAppender.append(message);
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_warning).setTitle(R.string.permission_storage_title)
                .setMessage(R.string.permission_storage_msg).setPositiveButton(R.string.alert_dialog_ok, new PermissionRationaleListener(this)).show();
          } else {
            this.showErrorDialog(R.string.required_permissions_title, R.string.required_permissions_msg);
          }
        }
      } else {
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          // For example, a denied request with code 2 looks up ACCESS_NETWORK_STATE. If a
          // rationale applies, checkWorkingFolder runs again, which requests the missing
          // permissions again.
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[requestCode])) {
            this.checkWorkingFolder();
          } else {
            this.showErrorDialog(R.string.required_permissions_title, R.string.required_permissions_msg);
          }
        }
      }
    }
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This restores the flag that onSaveInstanceState stores, so a recreated activity still
		// knows it started the taximeter.
		this.startedTaximeter = savedInstanceState.getBoolean("startedTaximeter");
	}

	@Override
	public void onResume() {
		this.paused = false;
		super.onResume();
		// Binding here pairs with unbindTaximeter in onPause, so the service is held only while
		// the activity is in the foreground.
		bindTaximeter();
		this.prefs.registerOnSharedPreferenceChangeListener(this.prefListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("startedTaximeter", this.startedTaximeter);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Creates error dialog on the UI thread.
	 * @param title The error dialog title.
	 * @param message The error dialog message.
	 */
	private void showErrorDialog(String title, String message) {
    // Every error message is also written to the log file before the dialog appears.
    this.logAppender.append(message);
		// The dialog cannot be cancelled, so it closes only through its OK button and
		// ErrorDialogListener.
		new AlertDialog.Builder(this).setCancelable(false).setIcon(R.drawable.ic_error)
			.setTitle(title).setMessage(message).setPositiveButton(R.string.alert_dialog_ok, 
			    new ErrorDialogListener(this)).show();
	}

	/**
	 * Creates error dialog on the UI thread.
	 * @param titleId The title string id.
	 * @param messageId The message string id.
	 */
	private void showErrorDialog(int titleId, int messageId) {
		// The resource ids are resolved to strings here, so both overloads share one dialog path.
		this.showErrorDialog(this.getString(titleId), this.getString(messageId));
	}

	/**
	 * Creates warning dialog on the UI thread.
	 * @param title The error dialog title.
	 * @param message The error dialog message.
	 */
	private void showWarningDialog(String title, String message) {
		// Unlike the error dialog, this one is cancellable, and its OK button has no listener.
		this.logAppender.append(message);
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_warning)
			.setTitle(title).setMessage(message).setPositiveButton(R.string.alert_dialog_ok, null).show();
	}

	private void startStartupTask() {
		new StartupTask(this).execute();
	}

	private void startInitTask() {
		new InitTask(this).execute();
	}
	
	/**
	 * Unbinds the client from the service.
	 * @see ServiceConnection
	 */
	private void unbindTaximeter() {
		if (this.taximeterConnection != null) {
			// The taximeter is stopped only when the activity is finishing and was the one that
			// started it. A plain pause or a rotation leaves it running.
			if (this.isFinishing() && this.startedTaximeter) {
				if (this.taximeterService != null) {
					try {
						// A RemoteException is only logged, so unbindService below still runs.
						this.taximeterService.stopTaximeter();
					} catch (RemoteException e) {
						Log.e("MainActivity", "RemoteException", e);
					}
				}
			}
			// This matches the bindService call from onResume. It is reached only while the
			// connection is non-null.
			unbindService(this.taximeterConnection);
		}
	}

	/**
	 * Enables or disables the restore menu item.
	 */
	private void updateRestoreMenu() {
	  // The restore item is enabled exactly when BackupPolicy.needsConfirmation returns true.
	  navigationView.getMenu().findItem(R.id.nav_restore).setEnabled(BackupPolicy.needsConfirmation(this));
	}

	/**
	 * Updates the lock/unlock button, edittext and menu items.
	 */
	private void updateLockUi() {
		EditText urlText = (EditText) findViewById(R.id.download_url);
		MenuItem lockItem = navigationView.getMenu().findItem(R.id.nav_lock);
		MenuItem settingsItem = navigationView.getMenu().findItem(R.id.nav_settings);
		MenuItem backupItem = navigationView.getMenu().findItem(R.id.nav_backup);
    MenuItem restoreItem = navigationView.getMenu().findItem(R.id.nav_restore);
		// When unlocked, the URL field is editable, backup and restore are visible, and settings
		// are enabled. Locking reverses all of these and turns the lock item into an unlock item.
		if (!this.settingsManager.isLocked()) {
			lockItem.setTitle(R.string.lock_menu_item);
			lockItem.setIcon(R.drawable.ic_lock);
			urlText.setEnabled(true);
			urlText.setFocusable(true);
      urlText.setFocusableInTouchMode(true);
			backupItem.setVisible(true);
      restoreItem.setVisible(true);
			settingsItem.setEnabled(true);
		}
		else {
			lockItem.setTitle(R.string.unlock_menu_item);
			lockItem.setIcon(R.drawable.ic_unlock);
			urlText.setEnabled(false);
      // Only setFocusable(false) is called in the locked branch; setFocusableInTouchMode is set
      // only in the unlocked branch.
      urlText.setFocusable(false);
			backupItem.setVisible(false);
      restoreItem.setVisible(false);
			settingsItem.setEnabled(false);
		}
	}

  /**
   * Opens the device's folder picker.
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  private void openFolderPicker() {
    final Intent intent;
    // The tree picker returns a folder URI, and the flags ask for persistable read and write
    // grants on it.
    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    // The picker opens at the primary storage root, and the extra asks it to show advanced storage
    // locations.
    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A"));
    intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
    // Code 1 is matched in onActivityResult, which stores the chosen folder and then requests
    // permissions.
    startActivityForResult(intent, 1);
  }

  /**
   * Verifies the working folder.
   *
   * If the folder is not valid, a dialog offers to select a folder.
   *
   * If the working folder is valid, the permissions are requested.
   */
  private void checkWorkingFolder() {
    // The dialog cannot be cancelled, so the user has to go through SelectFolderListener.
    // Permissions are requested only once the folder is valid.
    if (!WorkingFolderUtils.isWorkingFolderValid(this, WorkingFolderUtils.getWorkingFolder(this))) {
      new AlertDialog.Builder(this).setIcon(R.drawable.ic_info).setTitle(R.string.title_working_folder)
          .setMessage(R.string.message_working_folder).setCancelable(false).setPositiveButton(R.string.alert_dialog_select,
              new SelectFolderListener(this)).show();
    } else {
      this.requestPermissions();
    }
  }

  /**
   * Requests each required permission that is not granted yet, using the
   * permission's index as request code.
   */
  private void requestPermissions() {
    // Each missing permission is requested separately, with its index as the code. For example, if
    // INTERNET and WRITE_EXTERNAL_STORAGE are missing, requests go out with codes 0 and 3.
    for (int index = 0; index < requiredPermissions.length; index++) {
      if (ContextCompat.checkSelfPermission(this, requiredPermissions[index]) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[] { requiredPermissions[index] }, index);
      }
    }
  }

	public void logUpdate(boolean perTaximeter, String logLine) {
		UiHelper.logUpdate(this.uiHelper, perTaximeter, logLine);
	}

	public void logMessage(String message) {
		UiHelper.logMessage(this.uiHelper, message);
	}

  /**
   * statusCode is static, so it is shared by all instances and survives activity recreation within
   * the process.
   */
  public static int getStatusCode() {
		return statusCode;
	}

	public static int setStatusCode(int statusCode) {
		MainActivity.statusCode = statusCode;
		return statusCode;
	}

	/**
	 * These static accessors give the helper listeners, receivers and tasks access to this
	 * activity's private methods and fields.
	 */
	public static void startFolderPicker(MainActivity activity) {
		activity.openFolderPicker();
	}

	public static void showWarning(MainActivity activity, String title, String message) {
		activity.showWarningDialog(title, message);
	}

	public static boolean isActive(MainActivity activity) {
		return activity.active;
	}

	public static SharedPreferences getPrefs(MainActivity activity) {
		return activity.prefs;
	}

	public static boolean setStartedTaximeter(MainActivity activity, boolean startedTaximeter) {
		activity.startedTaximeter = startedTaximeter;
		return startedTaximeter;
	}

	public static RotatingFileAppender getLogAppender(MainActivity activity) {
		return activity.logAppender;
	}

	public static ITaximeterService getTaximeterService(MainActivity activity) {
		return activity.taximeterService;
	}

	/**
	 * TaximeterConnection receives this activity and can store the bound service here;
	 * unbindTaximeter reads the stored value to decide whether to stop the taximeter.
	 */
	public static ITaximeterService setTaximeterService(MainActivity activity, ITaximeterService taximeterService) {
		activity.taximeterService = taximeterService;
		return taximeterService;
	}

	public static ServiceHelper getTaximeterHelper(MainActivity activity) {
		return activity.taximeterHelper;
	}

	public static AppSettings getSettingsManager(MainActivity activity) {
		return activity.settingsManager;
	}

	/**
	 * Running the check again re-shows the folder dialog or re-requests the missing permissions.
	 */
	public static void verifyWorkingFolder(MainActivity activity) {
		activity.checkWorkingFolder();
	}

	public static void showError(MainActivity activity, int titleId, int messageId) {
		activity.showErrorDialog(titleId, messageId);
	}

	public static void showError(MainActivity activity, String title, String message) {
		activity.showErrorDialog(title, message);
	}

	public static boolean isPaused(MainActivity activity) {
		return activity.paused;
	}

	/**
	 * Lock and unlock dialogs can call this after the lock state changes, so the menu and URL
	 * field match the new state.
	 */
	public static void refreshLockUi(MainActivity activity) {
		activity.updateLockUi();
	}


}
