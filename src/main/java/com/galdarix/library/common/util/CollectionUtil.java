package com.galdarix.library.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtil {
    public interface ItemPredicate<S> {
        boolean predict(S s);
    }

    public interface Operation<S> {
        boolean apply(S s);
    }

    public interface KeyConverter<S, K> {
        K toKey(S s);
    }

    /*
     * given list of sources, transform them into list of targets using converter.
     */
    public static <S, T> ArrayList<T> convert(List<S> sources, Converter<S, T> converter) {
        // Null elements are rejected, so the converter never receives null. The output keeps
        // source order.
        if (sources == null || converter == null) {
            throw new IllegalArgumentException("source list should not be null");
        }

        ArrayList<T> targets = new ArrayList<T>(sources.size());
        for (S s : sources) {
            if (s == null) {
                throw new IllegalArgumentException("source should not be null.");
            }
            T t = converter.transform(s);
            targets.add(t);
        }
        return targets;
    }

    /*
     * given map of sources, transform them into map of targets using converter.
     */
    public static <K, S, T> HashMap<K, T> convertMap(Map<K, S> sources, Converter<S, T> converter) {
        if (sources == null || converter == null) {
            throw new IllegalArgumentException("source list should not be null");
        }

        HashMap<K, T> target = new HashMap<>();
        // Null keys and null values are both rejected. The result is always a new HashMap even if
        // the source keeps another order.
        for (K key : sources.keySet()) {
            if (key == null) {
                throw new IllegalArgumentException("source should not be null.");
            }
            S s = sources.get(key);
            if (s == null) {
                throw new IllegalArgumentException("source should not be null.");
            }
            T t = converter.transform(s);
            target.put(key, t);
        }
        return target;
    }

    /*
     * filter sources using predicate and copy the result into list of target. No type change.
     */
    public static <S> ArrayList<S> filter(List<S> sources, ItemPredicate<S> predicate) {
        if (sources == null || predicate == null) {
            throw new IllegalArgumentException("sourceList or predictor should not be null");
        }

        // Elements keep their source order; a null element throws before the predicate sees it.
        ArrayList<S> targets = new ArrayList<S>();
        for (S s : sources) {
            if (s == null) {
                throw new IllegalArgumentException("source should not be null.");
            }
            if (predicate.predict(s)) {
                targets.add(s);
            }
        }
        return targets;
    }

    /*
     * filter sources with type S and transform into list of targets with type T.
     */
    public static <S, T> List<T> filterAndConvert(List<S> sources, ItemPredicate<S> predicate,
            Converter<S, T> converter) {
        if (sources == null || predicate == null || converter == null) {
            throw new IllegalArgumentException("sourceList or predictor or converter should not be null");
        }

        // The predicate runs first and the converter only on accepted, non-null items.
        List<T> targets = new ArrayList<>();

        for (S s : sources) {
            if (s == null) {
                throw new IllegalArgumentException("source should not be null.");
            }
            if (predicate.predict(s)) {
                targets.add(converter.transform(s));
            }

        }
        return targets;
    }

    /*
     * remove all the null objects from the sources and copy the rest of items into targets.
     */
    public static <S> List<S> removeNulls(List<S> sources) {
        if (sources == null) {
            throw new IllegalArgumentException("source list should not be null");
        }

        // Always returns a new list, leaving the source unchanged.
        List<S> targets = new ArrayList<S>(sources.size());
        for (S s : sources) {
            if (s == null) {
                continue;
            } else {
                targets.add(s);
            }
        }
        return targets;
    }

    /*
     * create a mapping from key to item in sourceList, with the help of keyConverter.
     */
    public static <S, K> Map<K, S> indexBy(List<S> sourceList, KeyConverter<S, K> keyConverter) {
        if (sourceList == null || keyConverter == null) {
            throw new IllegalArgumentException("sourceList or keyConverter should not be null");
        }

        Map<K, S> valueMap = new HashMap<K, S>();
        // Null items are passed to keyConverter. Items with equal keys overwrite earlier ones, so
        // the last one wins.
        for (S s : sourceList) {
            K k = keyConverter.toKey(s);
            valueMap.put(k, s);
        }

        return valueMap;
    }

    /**
     * iterate every source item in the sourceList and call "operation" on them all.
     *
     *
     * @param sourceList  source list
     * @param operation   the operation which will be invoked on every item in the sourceList.
     * @param <S>   type
     */
    public static <S> void forEachItem(List<S> sourceList, Operation<S> operation) {
        if (sourceList == null || operation == null) {
            throw new IllegalArgumentException("sourceList or operation should not be null");
        }
        for (S s : sourceList) {
            // The boolean from apply is ignored, and a false result does not stop the loop.
            operation.apply(s);
        }
    }

    public static <O> boolean isNullOrEmpty(List<O> list) {
        return list == null || list.isEmpty();
    }
}
