package com.galdarix.uhome.account.model.uacmodel;

/**
 * A device bound to the user, as the account service lists it.
 */
public class UacDevice {
}
