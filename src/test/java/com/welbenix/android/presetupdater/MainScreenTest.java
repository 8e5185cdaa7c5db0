/*
 * Checks MainActivity's screen behaviour under Robolectric: the bound taximeter's serial, the
 * enable-API dialog, Back with an open drawer, the working-folder picker and its result, storing
 * the typed download URL, the start-up permission and root checks, and HelpActivity's page. Each
 * test installs a TaximeterServiceStandIn with a known serial before any activity starts, runs
 * AsyncTasks inline and grants the normal permissions. Dialogs are looked up by title among all
 * dialogs shown so far. FolderProvider answers the documents provider's queries, so a picked
 * folder counts as a directory.
 */
package com.welbenix.android.presetupdater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welbenix.android.presetupdater.activity.HelpActivity;
import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.taximeter.TaximeterServiceStandIn;
import com.welbenix.android.taximeter.TaximeterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import app.util.ScopedStorage;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private TaximeterServiceStandIn taximeter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The serial is set before any activity starts, so the first read already returns it.
        taximeter = TaximeterStandIn.install(app);
        taximeter.serialNumber = "SN-4711";
        // The start-up AsyncTasks run where they are started, so their results arrive in order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Normal permissions are granted at install, as on a device.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * Returns the controller, not the activity, so a test can pause and resume it.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last shown dialog with this title, or null. */
    private AlertDialog dialog(int titleId) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog
                    && app.getString(titleId).contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    /** The bound stand-in's serial number is shown; with its API disabled the "enable API" dialog shows. */
    @Test
    public void taximeterLink() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        assertEquals("SN-4711", ((TextView) activity.findViewById(R.id.serial_number)).getText().toString());
        // Start-up must have started the taximeter, and with its API enabled no enable-API dialog
        // is shown.
        assertTrue(taximeter.running);
        assertNull(dialog(R.string.enable_api_title));

        taximeter.apiEnabled = false;
        // Pausing and resuming makes the activity check the API again, now disabled.
        controller.pause().resume();
        idle();
        assertTrue(dialog(R.string.enable_api_title).isShowing());
    }

    /** Back closes an open drawer first, then leaves the screen. */
    @Test
    public void backClosesDrawerFirst() {
        MainActivity activity = start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so it is fully open before the first Back.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Legacy graphics draws no frames: run the closing animation's last frame by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Applies the drawer's final scroll position, which completes the close.
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closed the drawer; the second one finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Working-folder dialog: Select starts the folder picker, and the picked folder is kept. */
    @Test
    public void workingFolderPicker() {
        MainActivity activity = start().get();
        // With no working folder granted, start-up asks for one.
        AlertDialog dialog = dialog(R.string.title_working_folder);
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // Request code 1 is the folder picker.
        assertEquals(1, picker.requestCode);

        // A cancelled picker keeps nothing and asks for the folder again.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled picker stores no folder and shows the folder-required dialog.
        assertNull(ScopedStorage.getExternalFolderUri(activity));
        assertNotNull(dialog(R.string.title_working_folder_required));

        // Registered only now, so the folder check can query the picked tree.
        Robolectric.setupContentProvider(FolderProvider.class, "com.android.externalstorage.documents");
        // %3A is an encoded ':', so the tree is "primary:Taximeter".
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ATaximeter");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder));
        idle();
        assertEquals(folder, ScopedStorage.getExternalFolderUri(activity));
        assertTrue(ScopedStorage.hasPersistedAccess(activity, folder));
        // With the folder kept, the storage permission is requested next.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 3 is the storage permission, the same code startupChecks passes to
        // onRequestPermissionsResult.
        assertEquals(3, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    /** Typing a URL stores it under PREF_DOWNLOAD_URL; clearing the field removes it. */
    @Test
    public void downloadUrlIsStored() {
        MainActivity activity = start().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        EditText field = activity.findViewById(R.id.download_url);
        // The surrounding spaces are trimmed, and the value is stored as soon as the text changes,
        // without idling.
        field.setText(" https://presets.example.org/mine.txt ");
        assertEquals("https://presets.example.org/mine.txt", prefs.getString("PREF_DOWNLOAD_URL", null));
        // Empty text removes the key rather than storing an empty string.
        field.setText("");
        assertFalse(prefs.contains("PREF_DOWNLOAD_URL"));
    }

    /** The help page loads help_url, a shipped page, into its WebView, which keeps web links. */
    @Test
    public void helpPageLoadsItsUrl() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView webView = help.findViewById(R.id.webView);
        String url = help.getString(R.string.help_url);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Stripping the asset prefix gives the asset path, which must open, so the page is shipped
        // in the app's assets.
        help.getAssets().open(url.replace("file:///android_asset/", "")).close();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the WebView itself loads the link rather than handing it to another app.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://presets.example.org/"));
    }

    /** No root warning on a plain start, one on a rooted device; a denied storage permission shows its rationale, whose OK asks for the folder again. */
    @Test
    public void startupChecks() {
        // Resets the static status first, so the value read after start comes from this start.
        MainActivity.setStorageStatus(-1);
        MainActivity activity = start().get();
        // The check ran: no working folder yet means no storage.
        assertEquals(1, MainActivity.getStorageStatus());
        // No root dialog appears on a device without the package installed below.
        assertNull(dialog(R.string.rooted_device_title));

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // When a rationale should be shown, a denied storage permission brings up the
        // permission_storage dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        activity.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = dialog(R.string.permission_storage_title);
        assertTrue(rationale.isShowing());
        // Captured before the click, so the check below can show that OK brought up a new folder
        // dialog.
        AlertDialog folderDialog = dialog(R.string.title_working_folder);
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(folderDialog, dialog(R.string.title_working_folder));
        assertTrue(dialog(R.string.title_working_folder).isShowing());

        // Without the rationale the permissions are explained as required.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        activity.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // The required_permissions dialog is the path taken when no rationale should be shown.
        assertTrue(dialog(R.string.required_permissions_title).isShowing());

        PackageInfo rootApp = new PackageInfo();
        // The root check must find this package among the installed ones, as it is the only change
        // before the next start.
        rootApp.packageName = "com.noshufou.android.su";
        shadowOf(app.getPackageManager()).installPackage(rootApp);
        // A new activity runs the start-up checks again, now with that package installed.
        start();
        assertTrue(dialog(R.string.rooted_device_title).isShowing());
    }

    /** The externalstorage documents provider, as far as the folder check asks it: every document is a folder. */
    public static final class FolderProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row whose MIME type is a directory for any URI, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_MIME_TYPE});
            cursor.addRow(new Object[]{DocumentsContract.Document.MIME_TYPE_DIR});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed as a directory, matching query.
            return DocumentsContract.Document.MIME_TYPE_DIR;
        }

        /**
         * Writes are ignored: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
