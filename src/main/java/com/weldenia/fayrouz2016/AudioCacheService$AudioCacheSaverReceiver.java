/*
 * Handles the saver service's result broadcasts, acting only on the file named in savingFile.
 * Cancel, success and error all end the save the same way: they re-broadcast under the AudioCache
 * action and clear isSaving and savingFile. They then start the load that switchCache queued in
 * pendingFile, if there is one. A cache switch is therefore a save-then-load sequence whose second
 * half waits for the first to finish, whatever the outcome.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String data;
        String action = intent.getAction();
        if ("com.weldenia.fayrouz2016.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            data = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FILENAME");
            if (data != null && data.equals(service.savingFile)) {
                service.broadcastCancelled(data);
                service.isSaving = false;
                service.savingFile = "";
                // Example: switching from a.dat to b.dat sets pendingFile to b.dat and saves
                // a.dat. When the a.dat result lands here, loadCache(b.dat) starts the loader. The
                // pending name is then cleared so a later save result does not start the same load
                // again.
                if(service.pendingFile != null && service.pendingFile.length()>0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.weldenia.fayrouz2016.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            data = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FILENAME");
            if (data != null && data.equals(service.savingFile)) {
                service.broadcastSaved(data);
                service.isSaving = false;
                service.savingFile = "";
                if(service.pendingFile != null && service.pendingFile.length()>0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.weldenia.fayrouz2016.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            data = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FILENAME");
            if(data != null && data.equals(service.savingFile)) {
                service.broadcastError();
                service.isSaving = false;
                service.savingFile = "";
                if(service.pendingFile != null && service.pendingFile.length()>0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
