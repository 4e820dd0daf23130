package com.weldenia.fayrouz2016;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a track given by a file path or a URL, off the UI thread, like
 * MetadataLoadTask does for assets. The callback receives empty info when nothing could be read.
 */
final class FileMetadataLoader extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask
{
    private InfoCallback2 callback;

    FileMetadataLoader(InfoCallback2 callback)
    {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... uris)
    {
        TrackInfo info = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // The one-argument form takes local paths only; a URL needs the form with headers.
            if (uris[0].indexOf("://") > 0)
            {
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            }
            else
            {
                retriever.setDataSource(uris[0]);
            }
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info = new AudioMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(null != artist ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (java.io.IOException e)
            {
                e.printStackTrace();
            }
        }
        return null != info ? info : TrackInfo.empty();
    }

    @Override
    protected void onPostExecute(TrackInfo info)
    {
        if (!this.isCancelled() && null != callback)
        {
            callback.onTrackInfo(info);
        }
    }

    @Override
    protected void onCancelled()
    {
        callback = null;
    }
}
