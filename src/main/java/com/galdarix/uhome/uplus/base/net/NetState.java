package com.galdarix.uhome.uplus.base.net;

/**
 * The network state the net use cases report.
 */
public class NetState {
}
