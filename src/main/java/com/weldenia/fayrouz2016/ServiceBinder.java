package com.weldenia.fayrouz2016;

import android.app.Service;
import android.os.Binder;

/** Hands a bound client the service itself (AudioService or AudioCacheService). */
public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
