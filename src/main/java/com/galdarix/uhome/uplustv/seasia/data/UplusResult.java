/*
 * Empty base class that bounds the result type UplusResultCallback accepts.
 */
package com.galdarix.uhome.uplustv.seasia.data;

public class UplusResult {
}
