package com.weldenia.fayrouz2016;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the UI thread and tells its DeleteCallback whether the file is gone.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    DeleteFileTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        return Boolean.valueOf(file.delete() || !file.exists());
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted.booleanValue());
    }
}
