/*
 * Defines a yes/no test over UpResourceInfo, plus ready-made versions that callers can combine.
 * ListFilter accepts only when each filter it holds accepts. ActiveFilter reads the info's active
 * flag, and TypeFilter matches by type text. TextFilter, with its NameFilter subclass, compares
 * one extracted string for exact equality. UpResourceHelper.filterInfoList applies such a filter
 * to a list and then sorts the result.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * a filter for UpResourceInfo
 */
public interface UpResourceFilter {

    /**
     * check whether a certain UpResourceInfo is accepted or not
     * @param resourceInfo the UpResourceInfo to be checked
     * @return true accept, false not accept
     */
    boolean accept(UpResourceInfo resourceInfo);


    /**
     * Logical AND over its filters, checked in list order; it stops at the first rejection. With
     * no filters it accepts every info.
     */
    class ListFilter implements UpResourceFilter {

        private final List<UpResourceFilter> filterList = new ArrayList<UpResourceFilter>();

        /**
         * The first filter may be null: setFilterList drops null entries, and a null varargs array
         * is skipped.
         */
        public ListFilter(UpResourceFilter filter, UpResourceFilter... others) {
            List<UpResourceFilter> filters = new ArrayList<UpResourceFilter>();

            filters.add(filter);
            if (others != null) {
                filters.addAll(Arrays.asList(others));
            }

            setFilterList(filters);
        }

        public ListFilter(Collection<UpResourceFilter> filterList) {
            setFilterList(filterList);
        }

        /**
         * Replaces the current contents rather than adding to them. The elements are copied into
         * the internal list, so later changes to the argument do not affect this filter. A null or
         * empty argument leaves a filter that accepts everything.
         */
        public void setFilterList(Collection<UpResourceFilter> filterList) {
            this.filterList.clear();
            if (filterList == null || filterList.isEmpty()) {
                return;
            }

            for (UpResourceFilter filter : filterList) {
                if (filter == null) {
                    continue;
                }
                this.filterList.add(filter);
            }
        }


        @Override
        public boolean accept(UpResourceInfo resourceInfo) {
            for (UpResourceFilter filter : filterList) {
                if (!filter.accept(resourceInfo)) {
                    return false;
                }
            }
            return true;
        }
    }




    class ActiveFilter implements UpResourceFilter {

        @Override
        public boolean accept(UpResourceInfo resourceInfo) {
            // There is no null check, so a null info throws NullPointerException.
            return resourceInfo.isActive();
        }
    }

    class TypeFilter implements UpResourceFilter {

        private final UpResourceType type;

        public TypeFilter(UpResourceType type) {
            this.type = type;
        }

        @Override
        public boolean accept(UpResourceInfo resourceInfo) {
            // A null type rejects every info. ALL_RES accepts every info without reading it. Any
            // other type needs case-sensitive equality between its text and info.getType().
            return type != null && (type == UpResourceType.ALL_RES
                    || UpResourceHelper.equals(type.getText(), resourceInfo.getType()));
        }
    }

    abstract class TextFilter implements UpResourceFilter {

        private final String text;

        public TextFilter(String text) {
            this.text = text;
        }

        @Override
        public boolean accept(UpResourceInfo resourceInfo) {
            // Through UpResourceHelper.equals, a null text matches only infos whose extracted
            // value is also null.
            return UpResourceHelper.equals(text, getTextFromInfo(resourceInfo));
        }

        public abstract String getTextFromInfo(UpResourceInfo resourceInfo);
    }

    class NameFilter extends TextFilter {

        public NameFilter(String text) {
            super(text);
        }

        @Override
        public String getTextFromInfo(UpResourceInfo resourceInfo) {
            return resourceInfo.getName();
        }
    }

}
