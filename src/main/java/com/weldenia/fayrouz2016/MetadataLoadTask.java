/*
 * Reads tag metadata from an asset file descriptor on a background thread and delivers a TrackInfo
 * to a listener on the UI thread. doInBackground hands the descriptors to extractMetadata, which
 * never returns null. onPostExecute forwards the result unless the task was cancelled.
 */
package com.weldenia.fayrouz2016;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TrackInfoTask
{
    private InfoCallback2 listener;

    public MetadataLoadTask(InfoCallback2 listener)
    {
        this.listener = listener;
    }

    /**
     * Only source[0] is read, so at least one descriptor must be passed; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... source)
    {
        TrackInfo metadata = null;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        if (null != source[0])
        {
            try
            {
                AssetFileDescriptor file = source[0];
                metadataRetriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // When the artist tag is missing, artist falls back to the album artist tag; every
                // other field takes its tag as read, possibly null.
                metadata = new AudioMetadataBuilder().title(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(null != metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                ? metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                : metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).album(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Release runs in finally, so the retriever is freed even when extraction throws.
                try { metadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }

        // A null descriptor or a failed extraction yields TrackInfo.empty().
        if (null == metadata)
        { metadata = TrackInfo.empty(); }

        return metadata;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... source)
    {
        return extractMetadata(source);
    }

    @Override
    protected void onPostExecute(TrackInfo metadata)
    {
        // Checks both cancellation and the listener, since onCancelled clears the listener.
        if (!this.isCancelled() && null != this.listener)
        { this.listener.onTrackInfo(metadata); }
    }

    @Override
    protected void onCancelled()
    {
        // Dropping the listener stops a cancelled task from referencing its caller.
        listener = null;
    }
}
