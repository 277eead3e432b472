package com.galdarix.uhome.account.model.uacmodel;

/**
 * The user's base information, as the account service gives it.
 */
public class UacUserBase {
}
