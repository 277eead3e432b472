package com.galdarix.uhome.usdk.config;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.timing.FixedTimeoutChecker;
import com.galdarix.uhome.usdk.timing.TimeoutChecker;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map over a ConcurrentHashMap in which every put schedules its own expiry check. Entries that
 * expire are removed and reported through onEvicted on the main thread. Entries taken out through
 * remove() or clear() are never reported.
 */
public abstract class ExpiringMap<K, V> implements Map<K, V> {

    private static final long DEFAULT_TIMEOUT_MS = 60_000;

    private static final long CLEANUP_INTERVAL_MS = 500;

    private ConcurrentHashMap<K, V> map;

    public ExpiringMap() {
        map = new ConcurrentHashMap<>();
    }

    public ExpiringMap(int capacity) {
        this.map = new ConcurrentHashMap<>(capacity);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    /**
     * put a key and value into expire map with default timeout time
     *
     * @param key   the key
     * @param value the value
     * @return the previous value or null if the key doesn't exist the map
     */
    @Override
    public V put(K key, V value) {
        // Same as putWithChecker with a fixed 60_000 ms timeout, counted from this call.
        return this.putWithChecker(key, value, new FixedTimeoutChecker(DEFAULT_TIMEOUT_MS));
    }

    /**
     * put a key and value into expire map with special timeout checker
     *
     * @param key      the key
     * @param value    the value
     * @param checker  the timeout checker
     * @return the previous value or null if the key doesn't exist the map
     */
    public V putWithChecker(K key, V value, final TimeoutChecker checker) {
        if (key == null || value == null) {
            throw new NullPointerException();
        }

        V result = map.put(key, value);

        // Polls every CLEANUP_INTERVAL_MS, so a 60_000 ms entry is checked about 120 times. The
        // task is tied to the value put here. An earlier task for a re-put key stops once the key
        // holds another value, and never removes that value.
        new ExpiryTask() {
            @Override
            public boolean isStillValid() {
                // The key is already gone, through remove(), clear() or another task, or now holds
                // another value, so the task stops without reporting.
                if (map.get(key) != value) {
                    return false;
                }

                if (checker.isTimeout()) {
                    // Another thread may remove or replace the value between the check and remove.
                    // Only the caller that actually removed this value reports it, so each removed
                    // value is reported at most once.
                    if (map.remove(key, value)) {
                        postEviction(key, value);
                    }

                    return false;
                }

                return true;
            }
        }.schedule();

        return result;
    }

    /**
     * put a key and value into expire map with special timeout time
     *
     * @param key       the key
     * @param value     the value
     * @param timeoutMs the timeout time, by milliseconds
     * @return the previous value or null if the key doesn't exist the map
     */
    public V putWithTtl(K key, V value, long timeoutMs) {
        if (key == null || value == null) {
            throw new NullPointerException();
        }

        V result = map.put(key, value);

        // A single check at timeoutMs, with no polling. It evicts whatever value is stored under
        // the key at that moment, even one put again later.
        com.galdarix.uhome.usdk.api.dispatch.MainThreadPoster.getInstance().postDelayed(() -> evictIfExpired(key), timeoutMs);

        return result;
    }

    private void evictIfExpired(Object key) {
        if (!map.containsKey(key)) {
            return;
        }

        V value = map.remove(key);
        if (value != null) {
            postEviction((K) key, value);
        }
    }

    /**
     * onEvicted always runs on the main thread, never on the scheduler thread that removed the
     * entry.
     */
    final void postEviction(K key, V value) {
        com.galdarix.library.common.task.MainThreadExecutor.getInstance().runOnMainThread(() -> notifyEvicted(key, value));
    }

    private void notifyEvicted(Object key, Object value) {
        onEvicted((K) key, (V) value);
    }

    public abstract void onEvicted(K key, V value);

    @Override
    public V remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void putAll(Map map) {
        // Entries added here get no expiry task, so they stay until removed by hand.
        this.map.putAll(map);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set keySet() {
        return ((AbstractMap) map).keySet();
    }

    @Override
    public Collection values() {
        return map.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    public abstract class ExpiryTask implements Runnable {

        public void run() {
            // Returning here ends the chain. Otherwise the task posts itself again.
            if (!isStillValid()) {
                uSDKLogger.w("negative regular do!!");
                return;
            }

            com.galdarix.uhome.usdk.api.dispatch.MainThreadPoster.getInstance().postDelayed(this, CLEANUP_INTERVAL_MS);
        }

        public void schedule() {
            // The first check runs right away; later checks run every CLEANUP_INTERVAL_MS.
            com.galdarix.uhome.usdk.api.dispatch.MainThreadPoster.getInstance().post(this);
        }

        public abstract boolean isStillValid();
    }
}
