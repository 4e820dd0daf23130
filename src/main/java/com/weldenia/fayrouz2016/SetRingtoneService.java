/*
 * Runs on the IntentService's worker thread, one intent at a time: onHandleIntent reads the item,
 * folder and type extras and checks the write-settings permission. It then calls copyToMediaStore,
 * which opens the source through openTrack, streams it with copy and records it in MediaStore.
 * Only the uri that comes back is handed to RingtoneManager.
 */
package com.weldenia.fayrouz2016;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm. The track (an asset in the
 * playlist folder, a file or a URL) is copied to the shared Ringtones, Notifications or Alarms
 * folder and added to MediaStore, and RingtoneManager points the type's default at it. The result
 * is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    public static final String EXTRA_AUDIO_ITEM = "com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_ITEM";
    public static final String EXTRA_AUDIO_FOLDER = "com.weldenia.fayrouz2016.SetRingtoneService.AUDIO_FOLDER";
    public static final String EXTRA_RINGTONE_TYPE = "com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_TYPE";

    public static final String BROADCAST_RINGTONE_SET = "com.weldenia.fayrouz2016.SetRingtoneService.RINGTONE_SET";
    public static final String BROADCAST_ERROR = "com.weldenia.fayrouz2016.SetRingtoneService.ERROR";

    private static final String TAG = "SetRingtoneService";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type extra means TYPE_RINGTONE; any other unknown value also lands in the
        // Ringtones folder, since only ALARM and NOTIFICATION choose other folders in
        // copyToMediaStore.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Before API 23 the check is skipped and the copy starts at once.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(this)) {
            // The default sounds are system settings: ask the user to allow this app to change
            // them, so that the next try succeeds.
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            sendBroadcast(new Intent(BROADCAST_ERROR));
            return;
        }
        try {
            // Any exception from the copy, the insert or setActualDefaultRingtoneUri, including
            // one from a null item, is caught below and broadcast as ERROR.
            Uri uri = copyToMediaStore(item, folder, type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            sendBroadcast(new Intent(BROADCAST_RINGTONE_SET));
        } catch (Exception e) {
            Log.e(TAG, "Could not set " + item + " as sound type " + type, e);
            sendBroadcast(new Intent(BROADCAST_ERROR));
        }
    }

    /** Copies the track into the shared folder for the type and returns its MediaStore uri. */
    private Uri copyToMediaStore(AudioItem item, String folder, int type) throws IOException {
        // For an asset uri such as "tracks/song.mp3" this is "song.mp3"; the same name serves as
        // the stored file's name and, through its extension, for the MIME type lookup.
        String fileName = Uri.parse(item.getUri()).getLastPathSegment();
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_RINGTONES;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(fileName));
        if (mimeType != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }
        // Each of the three known types sets exactly one flag; any other type value leaves all
        // three false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        ContentResolver resolver = getContentResolver();
        // The source is opened once, before either branch, so the finally below closes it however
        // the copy ends; copy closes the output stream itself.
        InputStream in = openTrack(item, folder);
        try {
            // From API 29 the row is inserted first with DISPLAY_NAME and RELATIVE_PATH, and the
            // bytes are written through the output stream that MediaStore opens for that row.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                try {
                    copy(in, resolver.openOutputStream(uri));
                } catch (IOException e) {
                    // A failed copy removes the row just inserted, so no entry is left pointing at
                    // a partial file.
                    resolver.delete(uri, null, null);
                    throw e;
                }
                return uri;
            }
            // Before API 29 the file is written straight into the public folder; the result of
            // mkdirs is not checked, so a missing folder surfaces as the FileOutputStream's
            // exception.
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            File file = new File(dir, fileName);
            copy(in, new FileOutputStream(file));
            String path = file.getAbsolutePath();
            Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
            values.put(MediaStore.MediaColumns.DATA, path);
            // Any earlier row with the same DATA path is deleted first, so setting the same track
            // again replaces its entry instead of adding a second one.
            resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
            return resolver.insert(table, values);
        } finally {
            in.close();
        }
    }

    /** An asset under the playlist folder, a URL, or a file path or file/content uri. */
    private InputStream openTrack(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAsset()) {
            // Example: folder "jazz" and uri "a.mp3" open asset "jazz/a.mp3"; a null or empty
            // folder opens "a.mp3" from the asset root.
            String fileName = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
            return getAssets().open(fileName);
        }
        // Only http and https are fetched over the network; a uri with no scheme, such as
        // "/path/x.mp3", is a plain file path, and other schemes such as file or content go
        // through the ContentResolver.
        String scheme = Uri.parse(uri).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return new URL(uri).openStream();
        }
        if (scheme == null) {
            return new FileInputStream(uri);
        }
        return getContentResolver().openInputStream(Uri.parse(uri));
    }

    /**
     * Copies in 8192-byte chunks until read returns -1 and closes out even on failure; closing in
     * is left to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
