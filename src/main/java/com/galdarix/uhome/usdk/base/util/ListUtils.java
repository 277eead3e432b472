package com.galdarix.uhome.usdk.base.util;

import com.galdarix.library.common.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * A new list of the strings that are not null; empty for a null list.
     */
    public static List<String> toStringList(List<String> strings) {
        return strings == null ? new ArrayList<>() : CollectionUtil.removeNulls(strings);
    }
}
