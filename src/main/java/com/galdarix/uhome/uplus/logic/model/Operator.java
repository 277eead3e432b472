/*
 * Two logical joins, AND and OR.
 */
package com.galdarix.uhome.uplus.logic.model;

public enum Operator {
    AND, OR
}
