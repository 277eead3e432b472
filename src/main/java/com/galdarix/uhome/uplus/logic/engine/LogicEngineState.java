/*
 * Lifecycle of an engine: released, preparing, prepared, then releasing.
 */
package com.galdarix.uhome.uplus.logic.engine;

public enum LogicEngineState {
    RELEASED, PREPARING, PREPARED, RELEASING
}
