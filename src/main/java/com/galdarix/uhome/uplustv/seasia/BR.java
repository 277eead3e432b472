/*
 * Maps three names to fixed int ids, zero through two.
 */
package com.galdarix.uhome.uplustv.seasia;

public class BR {
    public static final int _all = 0;
    public static final int bean = 1;
    public static final int deviceListBean = 2;
}
