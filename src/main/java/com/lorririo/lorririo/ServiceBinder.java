package com.lorririo.lorririo;

import android.os.Binder;

/**
 * Binder that hands out the connection service
 */
public class ServiceBinder extends Binder {
    final ConnectionService service;

    public ServiceBinder(ConnectionService service) {
        this.service = service;
    }

    /**
     * Lets a bound client get the service instance directly; valid only within the same process.
     */
    ConnectionService getService() {
        return service;
    }
}
