package com.weldenia.fayrouz2016;

/**
 * Sends each state change of the service's cache map out as an AudioCache STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStateChanged(String item, CacheState state) {
        service.broadcastStatusChange(item, state);
    }
}
