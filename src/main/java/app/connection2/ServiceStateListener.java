package app.connection2;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

/**
 * Service-state listener tied to a connection. Both branches ignore the change, so no service
 * state affects the connection.
 */
public final class ServiceStateListener extends PhoneStateListener {
    public final DeviceConnection owner;

    public ServiceStateListener(final DeviceConnection owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onServiceStateChanged(ServiceState serviceState) {
        if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
            // nothing to do while in service
        } else {
            // nothing to do while out of service
        }
    }
}
