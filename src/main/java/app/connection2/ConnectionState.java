package app.connection2;

/**
 * states is values() taken once. Index it by ordinal, and note that reordering or inserting
 * constants changes what a stored ordinal maps to.
 */
public enum ConnectionState {
    STATE_CONNECTION_NONE,
    STATE_SCANNING,
    STATE_SCANNING_FAILED,
    STATE_CONNECTING,
    STATE_SMS_CONNECTING, // SMS
    STATE_CONNECTED,
    STATE_CONNECTION_FAILED,
    STATE_CONNECTION_LOST,
    STATE_CONNECTION_NO_UART,
    STATE_CONNECTION_DISCOVERY_FAILED,
    STATE_CONNECTION_NOTIFICATIONS_FAILED,
    STATE_CONNECTION_HASH_FAILED,
    STATE_CONNECTION_MSG_TIMEOUT,
    STATE_UNKNOWN;

    // reference to array of states avoids the clone being created
    // use ConnectionState.states
    // vs ConnectionState.values()
    public final static ConnectionState[] states = values();


}
