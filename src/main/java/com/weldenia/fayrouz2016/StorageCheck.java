package com.weldenia.fayrouz2016;

import android.os.Environment;

/**
 * The cache keeps its files on external storage. A downloaded mark is kept only while that
 * storage can be read; downloads are started and files deleted only while it can be written.
 */
final class StorageCheck {
    private StorageCheck() {
    }

    static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
