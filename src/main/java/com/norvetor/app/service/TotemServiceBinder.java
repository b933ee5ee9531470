package com.norvetor.app.service;

import android.os.Binder;

/**
 * Hands the bound LocationService to the activities that bind it.
 */
public class TotemServiceBinder extends Binder {
    final LocationService service;

    TotemServiceBinder(LocationService service) {
        this.service = service;
    }

    /**
     * Returns the service object itself, which only works for clients in the same process.
     */
    public LocationService getService() {
        return service;
    }
}
