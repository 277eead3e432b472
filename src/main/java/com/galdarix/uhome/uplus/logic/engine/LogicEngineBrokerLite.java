/*
 * Does the same forwarding as LogicEngineBrokerImpl, but to a LogicEngineLite: prefix and
 * attribute lookups go straight to that engine.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;

class LogicEngineBrokerLite implements LogicEngineBroker {

    private final LogicEngineLite engine;

    LogicEngineBrokerLite(LogicEngineLite engine) {
        this.engine = engine;
    }

    @Override
    public String getEnginePrefix() {
        return engine.getEnginePrefix();
    }

    @Override
    public UpDeviceAttribute getDeviceAttributeByName(String name) {
        return engine.getDeviceAttribute(name);
    }
}
