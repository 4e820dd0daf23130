/*
 * Mirrors FileDownloader progress into the service's cache map and re-broadcasts it under
 * AudioCache actions. Items are matched by source URI rather than by one tracked file, so several
 * downloads can be in flight at once. Broadcasts whose URI is null, empty or not in the map are
 * ignored. Downloaded items are flagged and marked DOWNLOADED, cancelled and failed ones only
 * change state, and errors are announced with or without a message.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String data;
        String action = intent.getAction();
        // DOWNLOADING is tested in its own if, apart from the else-if chain below. An intent
        // carries one action, so at most one branch runs.
        if("com.weldenia.fayrouz2016.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            data = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FROM_URI");
            if(data != null && data.length()>0 && service.cache.contains(data)) {
                String filepath = intent.getStringExtra("com.weldenia.fayrouz2016.extra.TO_PATH");
                service.cache.setState(data, CacheState.DOWNLOADING);
                service.broadcastDownloading(data, filepath);
            }
        }

        if("com.weldenia.fayrouz2016.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            data = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FROM_URI");
            if(data!=null && data.length()>0 && service.cache.contains(data)) {
                String filepath = intent.getStringExtra("com.weldenia.fayrouz2016.extra.TO_PATH");
                // The downloaded flag and DOWNLOADED state are set before broadcasting, so
                // receivers that query the service see the finished item. AUTOPLAY defaults to
                // false when the extra is absent.
                service.cache.setDownloaded(data, true);
                service.cache.setState(data, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.weldenia.fayrouz2016.extra.AUTOPLAY", false);
                service.broadcastDownloaded(data, filepath, autoplay);
            }
        } else if ("com.weldenia.fayrouz2016.FileDownloader.broadcast.CANCELLED".equals(action)) {
            data = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FROM_URI");
            if(data!=null && data.length()>0 && service.cache.contains(data)) {
                // Cancellation only records the state; no AudioCache broadcast is sent for it.
                service.cache.setState(data, CacheState.CANCELLED);
            }
        } else if ("com.weldenia.fayrouz2016.FileDownloader.broadcast.ERROR".equals(action)) {
            data = intent.getStringExtra("com.weldenia.fayrouz2016.extra.FROM_URI");
            if(data!=null && data.length()>0 && service.cache.contains(data)) {
                service.cache.setState(data, CacheState.ERROR);
                // Both branches send the failed item's URI as FILE.
                String message = intent.getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");
                if(message!=null && message.length() > 0) {
                    service.broadcastErrorMessage(data, message);
                }else {
                    service.broadcastFileError(data);
                }
            }
        }
    }
}
