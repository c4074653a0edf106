/*
 * An Android Binder that carries a pfodAppStateService reference, which callers read through its
 * public final field.
 */
package app.connection2;

import android.os.Binder;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

public final class ServiceBinder extends Binder {
    public final pfodAppStateService service;

    public ServiceBinder(pfodAppStateService service) {
        this.service = service;
    }
}
