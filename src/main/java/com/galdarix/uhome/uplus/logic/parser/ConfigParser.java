/*
 * Turns a config file's stream into a DeviceConfig, and a read failure surfaces as IOException.
 */
package com.galdarix.uhome.uplus.logic.parser;

import com.galdarix.uhome.uplus.logic.model.DeviceConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a device config file.
 */
public interface ConfigParser {
    DeviceConfig parse(InputStream in) throws IOException;
}
