/*
 * Hosts the wallpaper chooser fragment, asks for license acceptance on first use and shares the
 * selected wallpaper over NFC. onCreate first checks the device manufacturer, then shows the
 * chooser fragment if none exists yet. It registers NFC callbacks when an adapter is present and
 * opens the license dialog while the stored first-use flag is still true. Agreeing clears that
 * flag in shared preferences, and declining or cancelling finishes the activity. An NFC push sends
 * the fragment's selected position as a single byte. The push-complete callback posts to mHandler
 * so that the toast is shown on the main thread.
 */
package com.motorola.wallpaper;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class WallpaperChooser extends Activity
        implements NfcAdapter.CreateNdefMessageCallback,
                   NfcAdapter.OnNdefPushCompleteCallback {

    /**
     * Assigned in onCreate and read by createNdefMessage. When onCreate returns early on an
     * unsupported device it stays null, but the NFC callbacks are not registered in that case
     * either.
     */
    private WallpaperChooserDialogFragment mFragment;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 1 is handled; it is posted by onNdefPushComplete, and any other code is
            // ignored.
            switch (msg.what) {
                case 1: /* MSG_PIC_SENT */
                    Toast.makeText(getApplicationContext(), R.string.pic_sent, Toast.LENGTH_LONG)
                            .show();
                    break;
            }
        }
    };

    private boolean isFirstUseTheApp() {
        SharedPreferences pref =
                getSharedPreferences("WallpaperChooserPrefs",
                        Context.MODE_WORLD_WRITEABLE);

        // The default of true makes a fresh install with no stored value count as first use, until
        // setTheAppBeUsed writes false.
        return pref.getBoolean("IsDebut", true);
    }

    private boolean isMotorolaPhone() {
        return Build.MANUFACTURER.equalsIgnoreCase("motorola");
    }

    private void setTheAppBeUsed() {
        SharedPreferences pref =
                getSharedPreferences("WallpaperChooserPrefs",
                        Context.MODE_WORLD_WRITEABLE);

        SharedPreferences.Editor spe = pref.edit();
        spe.putBoolean("IsDebut", false);
        // commit writes the change synchronously, so the next isFirstUseTheApp call, in this
        // launch or a later one, already sees false.
        spe.commit();
    }

    void showEulaDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.
        DialogFragment newFragment = EulaDialogFragment.newInstance(R.string.EndUserLicenseTitle);
        newFragment.show(getFragmentManager(), "dialog");
    }

    public void doEulaPositiveClick() {
        setTheAppBeUsed();
    }

    public void doEulaNegativeClick() {
        finish();
    }

    /**
     * Report to the user that the device is not supported, and close
     * the chooser.
     */
    public void reportNotSupported() {
        String message = getResources().getString(R.string.device_not_supported);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The check runs before setContentView, so an unsupported device never builds the UI or
        // registers NFC. The return stops the rest of onCreate from running after finish.
        if (!isMotorolaPhone()) {
            reportNotSupported();
            return;
        }

        setContentView(R.layout.wallpaper_chooser_base);

        mFragment = (WallpaperChooserDialogFragment)getFragmentManager()
                .findFragmentById(R.id.wallpaper_chooser_fragment);

        // A non-null lookup means the fragment already exists, from the layout or from restored
        // state, so a new one is created and shown only when none is found.
        if (mFragment == null) {
            // Add the fragment on initial activity setup
            mFragment = WallpaperChooserDialogFragment.newInstance();
            mFragment.show(getFragmentManager(), "dialog");
        }

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A device without NFC gives a null adapter; sharing then stays off and the chooser still
        // works.
        if (nfcAdapter != null) {
            nfcAdapter.setNdefPushMessageCallback(this, this);
            nfcAdapter.setOnNdefPushCompleteCallback(this, this);
        }

        // This is checked on every launch until the user agrees, because only doEulaPositiveClick
        // clears the flag.
        if (isFirstUseTheApp()) {
            showEulaDialog();
        }

    }

    /**
     * Implementation for the CreateNdefMessageCallback interface
     */
    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // The position is narrowed to one byte: 200 becomes -56, and positions of 256 and above
        // lose their high bits.
        byte id = (byte)mFragment.getSelectedItemPosition();
        NdefMessage msg = new NdefMessage(
                NdefRecord.createMime("application/com.motorola.wallpaper", new byte[] {id}));
        return msg;
    }

    /**
     * Implementation for the OnNdefPushCompleteCallback interface
     */
    @Override
    public void onNdefPushComplete(NfcEvent event) {
        // A handler is needed to send messages to the activity when this
        // callback occurs, because it happens from a binder thread
        mHandler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent calls return the newest one instead of
        // the one that first launched the activity.
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallpaper_chooser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                Intent intent = new Intent(Settings.ACTION_NFCSHARING_SETTINGS);
                startActivity(intent);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setWallpaperResult(int resultCode) {
        // On success, switch to the home screen.
        if (resultCode == Activity.RESULT_OK) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // Starting home needs NEW_TASK so it opens in its own task rather than stacking on the
            // chooser's task. Result codes other than RESULT_OK leave the activity where it is.
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }
}
