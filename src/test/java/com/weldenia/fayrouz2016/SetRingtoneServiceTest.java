/*
 * Runs SetRingtoneService's intent handling directly and records which of its two result
 * broadcasts arrive. A successful run is expected to insert one media row flagged for the
 * requested type, copy the asset's bytes into that row's output stream and make the row the
 * default for that type. An asset that cannot be opened must leave the default unset and broadcast
 * only the error.
 */
package com.weldenia.fayrouz2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The assets folder that holds the tracks; the same path is sent as the folder extra and used
     * to read the expected bytes.
     */
    private static final String FOLDER = "Audio94121/playlist_527367_499528_94121";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the received actions in arrival order, filled by the receiver that is registered
     * before each test.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void listenForResults() {
        IntentFilter filter = new IntentFilter(SetRingtoneService.BROADCAST_RINGTONE_SET);
        filter.addAction(SetRingtoneService.BROADCAST_ERROR);
        // Registered on the application, so broadcasts sent from the service reach it once the
        // main looper idles.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, filter);
    }

    private void setAs(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, item)
                .putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, FOLDER)
                .putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, type);
        // handleIntent runs the service's work on the test thread, so the insert and the copy are
        // finished when it returns.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        // Broadcasts are delivered through the main looper, so results stays empty until this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void assetTrackBecomesTheDefaultAlarm() throws Exception {
        // the first row inserted in a test gets id 1
        Uri expected = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The content resolver shadow returns this stream to any code that opens the URI for
        // writing, which is how the copied bytes are captured.
        shadowOf(app.getContentResolver()).registerOutputStream(expected, copy);

        setAs(new AudioItem("track1.mp3", "Track 1", "", TrackType.ASSET), RingtoneManager.TYPE_ALARM);

        assertEquals(expected, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        // Only the first insert is inspected; it is the row whose id is the 1 in the expected URI.
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(true, row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        assertEquals("Track 1", row.getAsString(MediaStore.MediaColumns.TITLE));
        ByteArrayOutputStream asset = new ByteArrayOutputStream();
        try (InputStream in = app.getAssets().open(FOLDER + "/track1.mp3")) {
            in.transferTo(asset);
        }
        // A byte-for-byte comparison with the same asset read straight from the folder.
        assertArrayEquals(asset.toByteArray(), copy.toByteArray());
        // Exactly one broadcast must arrive, the success one, with no error before or after it.
        assertEquals(List.of(SetRingtoneService.BROADCAST_RINGTONE_SET), results);
    }

    @Test
    public void trackThatCannotBeCopiedReportsError() {
        setAs(new AudioItem("missing.mp3", "Missing", "", TrackType.ASSET), RingtoneManager.TYPE_NOTIFICATION);

        // Null means no default was ever stored for notifications in this fresh environment.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(List.of(SetRingtoneService.BROADCAST_ERROR), results);
    }
}
