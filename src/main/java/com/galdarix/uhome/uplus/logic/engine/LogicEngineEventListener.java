/*
 * Callback for engine events, delivered as the engine plus an integer code. The codes start at
 * 4096 for a state change, followed by 4097 for connection, 4098 for attributes and 4099 for
 * caution changes.
 */
package com.galdarix.uhome.uplus.logic.engine;

public interface LogicEngineEventListener {

    int EVENT_STATE_CHANGE = 4096;

    int EVENT_CONNECTION_CHANGE = EVENT_STATE_CHANGE + 1;

    int EVENT_ATTRIBUTES_CHANGE = EVENT_STATE_CHANGE + 2;

    int EVENT_DEVICE_CAUTION = EVENT_STATE_CHANGE + 3;

    void onReport(LogicEngine engine, int event);
}
