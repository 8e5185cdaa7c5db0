/*
 * Tests PrefsXmlCodec round trips and its rejection of malformed XML, then drives MainActivity's
 * backup and restore drawer items through their confirmation dialogs to the failure warning each
 * ends in. AsyncTasks run inline and the UpdateHelper singleton is reset, so each test's work is
 * done once the main looper idles, before its dialogs are inspected. setUp makes
 * PresetBackupManager's backupFile an existing directory with a Download folder inside. That makes
 * hasBackup true and makes writing the backup fail.
 */
package com.welbenix.android.presetupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.google.android.material.navigation.NavigationView;
import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.taximeter.TaximeterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.crypto.SecretKeyFactory;

import app.util.PrefsXmlCodec;
import app.util.PresetBackupManager;
import app.util.UpdateHelper;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /** The hidden folder and file names make the backup file the storage root, which holds files. */
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(UpdateHelper.class, "instance", null);
        // Background work runs on the calling thread, and its results are posted to the main
        // looper, which idle() then drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File storageRoot = ReflectionHelpers.getStaticField(PresetBackupManager.class, "backupFile");
        // mkdirs returns false when the directory already exists, so the isDirectory check comes
        // first.
        assertTrue(storageRoot.isDirectory() || storageRoot.mkdirs());
        // The result is ignored, so a folder that already exists is fine.
        new File(storageRoot, "Download").mkdir();
    }

    /** A map of every preference type, a set among them, is read back as written. */
    @Test
    public void prefsXmlCodecReadsBackWhatItWrote() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("text", "a <b> & \"c\" ü\n");
        map.put("empty", "");
        map.put("int", -42);
        // 1L << 40 is 1099511627776, beyond the int range, so it must come back as a Long and not
        // an Integer.
        map.put("long", 1L << 40);
        // 2.5 is exact in binary, so equals can compare the value read back.
        map.put("float", 2.5f);
        map.put("boolean", true);
        // A set value with "&" checks escaping inside sets, and the empty set must come back as an
        // empty set rather than be dropped.
        map.put("set", new HashSet<>(Arrays.asList("x", "y & z")));
        map.put("emptySet", Collections.emptySet());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrefsXmlCodec.write(map, out);
        // Map equality compares value types too, so -42 read back as a Long would fail.
        assertEquals(map, PrefsXmlCodec.read(new ByteArrayInputStream(out.toByteArray())));
    }

    /** Input that is no preference map gives XmlPullParserException, which the restore catches. */
    @Test
    public void prefsXmlCodecRejectsMalformedInput() {
        // Empty input, non-XML text, a wrong root element, an int that is not a number, a long
        // without a value, a string without a name and an unclosed set. All must surface as
        // XmlPullParserException, so a bad number cannot escape as NumberFormatException.
        for (String xml : new String[]{"", "not xml", "<list/>", "<map><int name=\"a\" value=\"x\"/></map>",
                "<map><long name=\"a\"/></map>", "<map><string>no name</string></map>", "<map><set name=\"s\">"}) {
            assertThrows(xml, XmlPullParserException.class, () -> PrefsXmlCodec.read(
                    new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        }
    }

    /** Backup asks before overwriting the existing path; "Yes" runs the backup, which can't write the folder as its file. */
    @Test
    public void backupYesEndsInBackupFailedWarning() {
        MainActivity activity = startMainActivity();
        // True because setUp created the backup path as a directory.
        assertTrue(PresetBackupManager.hasBackup(activity));
        select(activity, R.id.nav_backup);
        // The overwrite question appears because a backup is already present.
        AlertDialog overwrite = latestAlertDialog(activity, R.string.title_overwrite_backup);

        overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click starts the backup task, and idling delivers its result and the warning.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = latestAlertDialog(activity, R.string.title_backup_failed);
        // The warning inserts unable_to_create_backup into message_backup_failed.
        assertEquals(activity.getString(R.string.message_backup_failed,
                        activity.getString(R.string.unable_to_create_backup)),
                shadowOf(warning).getMessage().toString());
        assertProgressDismissed();
    }

    /** Restore asks with the randomize-minute box checked; "Yes" runs the restore, which stops at the hidden key algorithm. */
    @Test
    public void restoreYesEndsInRestoreFailedWarning() {
        MainActivity activity = startMainActivity();
        select(activity, R.id.nav_restore);
        AlertDialog ask = latestAlertDialog(activity, R.string.title_restore_settings);
        // The box shows a stored RANDOMIZE_MINUTE of true; with a false default the read below
        // passes only if the value is really present.
        assertTrue(((CheckBox) ask.findViewById(R.id.checkbox)).isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("RANDOMIZE_MINUTE", false));

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is taken from the same lookup, so the test does not depend on the
        // security provider's wording.
        String error = assertThrows(NoSuchAlgorithmException.class,
                () -> SecretKeyFactory.getInstance("")).getMessage();
        AlertDialog warning = latestAlertDialog(activity, R.string.title_restore_failed);
        assertEquals(activity.getString(R.string.message_restore_failed, error),
                shadowOf(warning).getMessage().toString());
        assertProgressDismissed();
    }

    /**
     * The TaximeterServiceStandIn is installed before the activity starts so that start-up finds
     * it, and idling lets the start-up tasks finish.
     */
    private static MainActivity startMainActivity() {
        TaximeterStandIn.install(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void select(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the drawer's handler directly rather than tapping the menu.
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the latest AlertDialog is showing and has this title, then returns it so its
     * buttons can be clicked.
     */
    private static AlertDialog latestAlertDialog(MainActivity activity, int titleId) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(titleId), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * At least one ProgressDialog must have been shown, and every ProgressDialog shown must now be
     * hidden.
     */
    private static void assertProgressDismissed() {
        boolean shown = false;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                shown = true;
                assertFalse(dialog.isShowing());
            }
        }
        assertTrue(shown);
    }
}
