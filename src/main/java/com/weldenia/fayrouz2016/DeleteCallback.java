package com.weldenia.fayrouz2016;

/**
 * Result of a DeleteFileTask started by AudioCacheService.deleteItem: once the file is gone the
 * entry is no longer downloaded, it is READY again, and DELETED is broadcast.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String item;
    private final String path;

    DeleteCallback(AudioCacheService service, String item, String path) {
        this.service = service;
        this.item = item;
        this.path = path;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setDownloaded(item, false);
            service.setState(item, CacheState.READY);
            service.broadcastDeleted(item, path);
        }
    }
}
