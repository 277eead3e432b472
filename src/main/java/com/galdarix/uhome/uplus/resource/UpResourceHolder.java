package com.galdarix.uhome.uplus.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the members added to it in order; null is ignored.
 */
public class UpResourceHolder<T> {

    private final List<T> members = new ArrayList<>();

    public void append(T member) {
        if (member != null) {
            synchronized (members) {
                members.add(member);
            }
        }
    }

    /**
     * A copy, so members may be appended while it is walked.
     */
    public List<T> getAll() {
        synchronized (members) {
            return new ArrayList<>(members);
        }
    }
}
