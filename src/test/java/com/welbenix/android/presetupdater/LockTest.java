/*
 * Drives MainActivity's lock and unlock against a TaximeterServiceStandIn, through the drawer's
 * lock dialog and through lock and unlock called directly. It checks the flags of the
 * TaximeterServiceStandIn, the toast, the on-screen log, the menu title and the enabled state of
 * the URL field. Locking needs both a bound taximeter and a granted working folder, and lockFails
 * removes each in turn. setUp resets the UpdateHelper singleton, runs AsyncTasks inline and
 * registers MainScreenTest.FolderProvider under the documents authority, so the folder check finds
 * a directory.
 */
package com.welbenix.android.presetupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.taximeter.TaximeterServiceStandIn;
import com.welbenix.android.taximeter.TaximeterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;


import app.util.ScopedStorage;
import app.util.UpdateHelper;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Used both to register FolderProvider and to build the tree URI, so the folder check queries
     * that provider.
     */
    private static final String DOCUMENTS = "com.android.externalstorage.documents";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // UpdateHelper lives once per process; every test starts as a new process.
        ReflectionHelpers.setStaticField(UpdateHelper.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MainScreenTest.FolderProvider.class, DOCUMENTS);
    }

    /** Lock all through the drawer's dialog locks the stand-in and its settings and logs it. */
    @Test
    public void lockAllThroughDialog() {
        // Both the TaximeterServiceStandIn and the folder are in place before start, so the
        // activity sees them as it is created.
        TaximeterServiceStandIn standIn = TaximeterStandIn.install(app);
        grantWorkingFolder();
        MainActivity activity = start();

        activity.onNavigationItemSelected(lockItem(activity));
        idle();
        // The lock dialog is reached through its fragment tag; a missing fragment fails here
        // rather than later.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("lock_dialog_fragment");
        assertNotNull(fragment);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        ((CheckBox) dialog.findViewById(R.id.lock_all)).setChecked(true);
        // With lock_all checked, the positive button must lock the settings as well as the
        // taximeter.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(standIn.locked);
        assertTrue(standIn.allSettingsLocked);
        assertTrue(log(activity).contains(activity.getString(R.string.locked_all_settings)));
        assertEquals(activity.getString(R.string.locked), ShadowToast.getTextOfLatestToast());
        // Once locked, the same menu item reads as unlock, and the download URL can no longer be
        // edited.
        assertEquals(activity.getString(R.string.unlock_menu_item), lockItem(activity).getTitle().toString());
        assertFalse(activity.findViewById(R.id.download_url).isEnabled());
    }

    /** A plain lock locks only the stand-in; a wrong password leaves it locked (hidden keys: "reinstalled" answer). */
    @Test
    public void wrongPasswordLeavesLocked() {
        TaximeterServiceStandIn standIn = TaximeterStandIn.install(app);
        grantWorkingFolder();
        MainActivity activity = start();

        // lock(false, ...) sets only the locked flag and leaves the settings unlocked.
        activity.lock(false, "secret");
        idle();
        assertTrue(standIn.locked);
        assertFalse(standIn.allSettingsLocked);
        assertTrue(log(activity).contains(activity.getString(R.string.locked)));

        // A wrong password leaves the taximeter locked; the toast expected is
        // reinstalled_since_lock, not a wrong-password message.
        activity.unlock("wrong");
        idle();
        assertTrue(standIn.locked);
        assertEquals(activity.getString(R.string.reinstalled_since_lock), ShadowToast.getTextOfLatestToast());
    }

    /** Without a bound taximeter, or without the working folder, locking fails. */
    @Test
    public void lockFails() {
        // No TaximeterServiceStandIn has been installed yet, so no taximeter is bound and the lock
        // must fail, with a toast and a log line.
        grantWorkingFolder();
        MainActivity activity = start();
        activity.lock(true, "secret");
        idle();
        assertEquals(activity.getString(R.string.lock_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(log(activity).contains(activity.getString(R.string.lock_failed)));

        // The taximeter is now present but the folder is removed; a new activity is started so it
        // binds, and the unchanged locked flag shows the failure comes before the service is
        // called.
        TaximeterServiceStandIn standIn = TaximeterStandIn.install(app);
        ScopedStorage.setExternalFolderUri(app, null);
        activity = start();
        activity.lock(false, "secret");
        idle();
        assertFalse(standIn.locked);
        assertEquals(activity.getString(R.string.lock_failed), ShadowToast.getTextOfLatestToast());
    }

    private void grantWorkingFolder() {
        // Builds the tree URI for "primary:Taximeter" under the same authority FolderProvider is
        // registered with.
        ScopedStorage.setExternalFolderUri(app, DocumentsContract.buildTreeDocumentUri(DOCUMENTS, "primary:Taximeter"));
    }

    /**
     * setup() creates, starts and resumes the activity, and idling delivers the start-up results.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static MenuItem lockItem(MainActivity activity) {
        // Looked up again on each call, so its title reflects the current lock state.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_lock);
    }

    private static String log(MainActivity activity) {
        // The text of the on-screen log, where lock results are written.
        return ((TextView) activity.findViewById(R.id.log_view)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
