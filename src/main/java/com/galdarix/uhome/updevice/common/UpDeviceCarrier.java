package com.galdarix.uhome.updevice.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Members kept by key, each once, in the order they were put. The lists handed out are copies and
 * never null.
 */
public class UpDeviceCarrier<T> {

    private final Map<String, List<T>> members = new LinkedHashMap<>();

    public synchronized void put(String key, T member) {
        if (member == null) return;
        List<T> list = members.get(key);
        if (list == null) {
            list = new ArrayList<>();
            members.put(key, list);
        }
        if (!list.contains(member)) {
            list.add(member);
        }
    }

    public synchronized List<T> get(String key) {
        List<T> list = members.get(key);
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    public synchronized List<T> get() {
        List<T> all = new ArrayList<>();
        for (List<T> list : members.values()) {
            all.addAll(list);
        }
        return all;
    }

    public synchronized void clear(String key) {
        members.remove(key);
    }
}
