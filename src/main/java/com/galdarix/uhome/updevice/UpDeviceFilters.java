/*
 * Builds device predicates for list-style lookups. createStringFilter gathers the wanted strings
 * into a set and returns a CompositeFilter that first rejects null devices, then checks whether
 * the provider's string for the device is in the set. filterByUniqueId is that filter with the
 * device's uniqueId() as the string.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.device.UpDevice;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Description : Predefined UpDeviceFilters.
 */
public final class UpDeviceFilters {

    // 通过唯一序列号
    public static UpDeviceFilter filterByUniqueId(String uniqueId, String... uniqueIds) {
        UpDeviceFilter.FilterDataProvider<String> provider = new UpDeviceFilter.FilterDataProvider<String>() {
            @Override
            public String getDataFromDevice(UpDevice device) {
                return device.uniqueId();
            }
        };
        // For example, filterByUniqueId("a", "b") accepts devices whose uniqueId() is "a" or "b".
        return createStringFilter(provider, uniqueId, uniqueIds);
    }
    /** 自定义过滤 */
    public static UpDeviceFilter createStringFilter(
            UpDeviceFilter.FilterDataProvider<String> provider, String value, String... more) {

        // Null values are dropped and duplicates collapse; if every value is null the set is empty
        // and no device is accepted.
        Set<String> checkSet = new HashSet<>();
        if (value != null) {
            checkSet.add(value);
        }
        if (more != null) {
            for (String v : more) {
                if (v != null) {
                    checkSet.add(v);
                }
            }
        }
        // NotNullFilter runs first, so the provider is never called with a null device.
        return new CompositeFilter(
                new NotNullFilter(), // 过滤空
                new StringFilter(checkSet, provider) // string 比较器
        );
    }
    /** String filter */
    public static class StringFilter implements UpDeviceFilter {
        private final Set<String> checkSet;
        private final UpDeviceFilter.FilterDataProvider<String> provider;

        public StringFilter(Collection<String> checkSet, UpDeviceFilter.FilterDataProvider<String> provider) {
            // The collection is copied, so later changes to it do not affect the filter; a null
            // collection leaves the set empty.
            this.checkSet = new HashSet<>();
            if (provider == null) {
                throw new NullPointerException("InfoDataProvider<String> cannot be NULL.");
            }
            if (checkSet != null) {
                this.checkSet.addAll(checkSet);
            }

            this.provider = provider;
        }

        @Override
        public final boolean accept(UpDevice device) {
            // Matching is exact string equality through the set.
            return checkSet.contains(provider.getDataFromDevice(device));
        }
    }

    /** Not null filter */
    public static class NotNullFilter implements UpDeviceFilter {
        @Override
        public boolean accept(UpDevice device) {
            return device != null;
        }
    }

    /** Composite filter */
    public static class CompositeFilter implements UpDeviceFilter {

        private final UpDeviceFilter[] filters;

        public CompositeFilter(UpDeviceFilter... filters) {
            // The varargs array is kept as passed.
            this.filters = filters;
        }

        @Override
        public boolean accept(UpDevice device) {
            for (UpDeviceFilter filter : filters) {
                // Filters run in order and the first rejection ends the check; null entries are
                // skipped, so a composite with no non-null filters accepts every device.
                if (filter != null && !filter.accept(device)) {
                    return false;
                }
            }
            return true;
        }
    }

}
