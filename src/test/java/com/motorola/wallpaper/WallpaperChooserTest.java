/*
 * Robolectric tests drive WallpaperChooser through its dialogs and check the results. The launch
 * helper builds the activity and idles the looper. The dialogOf helper finds a fragment's
 * AlertDialog by the fragment's class, and press clicks a button and idles again. Most tests first
 * set the maker to motorola and then go through the EULA dialog. The agreeAndSetSecondWallpaper
 * helper accepts the EULA, picks the second wallpaper and presses set, which gives later checks a
 * known selection.
 */
package com.motorola.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperChooserTest {

    /**
     * Idling after setup lets posted fragment transactions and dialog shows finish before dialogOf
     * looks for them.
     */
    private WallpaperChooser launch() {
        WallpaperChooser activity = Robolectric.buildActivity(WallpaperChooser.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the dialog of the first fragment of the given class. It returns null when there is
     * none, which the tests use to check that a dialog was not shown.
     */
    private AlertDialog dialogOf(WallpaperChooser activity, Class<?> fragmentClass) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    /**
     * The idle runs work that the click posts, such as dismissing the dialog and starting
     * activities, before the test asserts.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WallpaperChooser agreeAndSetSecondWallpaper() {
        ShadowBuild.setManufacturer("motorola");
        WallpaperChooser activity = launch();
        press(dialogOf(activity, EulaDialogFragment.class), DialogInterface.BUTTON_POSITIVE);
        AlertDialog chooser = dialogOf(activity, WallpaperChooserDialogFragment.class);
        // Clicking position 1 fires the fragment's list listener, which sets its selected position
        // to 1, the second wallpaper.
        chooser.getListView().performItemClick(null, 1, 1);
        press(chooser, DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    @Test
    public void otherMakersPhoneIsNotSupported() {
        // No maker is set here, so the default maker takes the not-supported path.
        WallpaperChooser activity = launch();
        assertEquals(activity.getString(R.string.device_not_supported),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingToEulaKeepsAppAndIsRemembered() {
        ShadowBuild.setManufacturer("motorola");
        WallpaperChooser activity = launch();
        AlertDialog eula = dialogOf(activity, EulaDialogFragment.class);
        assertTrue(eula.isShowing());
        press(eula, DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        // A fresh launch shows no EULA, so the acceptance outlives the first activity.
        assertNull(dialogOf(launch(), EulaDialogFragment.class));
    }

    @Test
    public void decliningOrCancellingEulaFinishesAndAsksAgain() {
        ShadowBuild.setManufacturer("motorola");
        WallpaperChooser activity = launch();
        press(dialogOf(activity, EulaDialogFragment.class), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        activity = launch();
        // A back press cancels the dialog, which must finish the activity just as declining does.
        dialogOf(activity, EulaDialogFragment.class).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Neither declining nor cancelling records acceptance, so the next launch shows the EULA
        // again.
        assertNotNull(dialogOf(launch(), EulaDialogFragment.class));
    }

    @Test
    public void settingsItemOpensNfcSharingSettings() {
        ShadowBuild.setManufacturer("motorola");
        WallpaperChooser activity = launch();
        // The PopupMenu only supplies an empty Menu for the activity to fill.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        assertEquals("android.settings.NFCSHARING_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void settingWallpaperGoesHome() {
        WallpaperChooser activity = agreeAndSetSecondWallpaper();
        // Position 1 chosen in the helper maps to the wallpaper_green drawable in the wallpapers
        // array.
        assertTrue(WallpaperManager.getInstance(activity)
                .hasResourceWallpaper(R.drawable.wallpaper_green));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void beamSendsSelectedWallpaper() {
        // Marking NFC as present lets getDefaultAdapter return an adapter, so the activity can
        // register its Beam callbacks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        WallpaperChooser activity = agreeAndSetSecondWallpaper();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        assertSame(activity, shadowOf(adapter).getNdefPushMessageCallback());
        assertSame(activity, shadowOf(adapter).getOnNdefPushCompleteCallback());

        NdefRecord[] records = activity.createNdefMessage(null).getRecords();
        assertEquals(1, records.length);
        assertEquals("application/com.motorola.wallpaper", records[0].toMimeType());
        // The single payload byte equals the position 1 chosen by the helper.
        assertArrayEquals(new byte[] {1}, records[0].getPayload());
        activity.onNdefPushComplete(null);
        // The sent toast is posted to the main looper, so it appears only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pic_sent), ShadowToast.getTextOfLatestToast());
    }
}
