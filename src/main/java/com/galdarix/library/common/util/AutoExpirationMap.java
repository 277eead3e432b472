package com.galdarix.library.common.util;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.MainThreadExecutor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map whose entries expire after a per-entry timeout. Subclasses get onWarn shortly before an
 * entry expires and onExpired once it is dropped, both on the main thread. Checks run only while
 * the map is non-empty.
 */
public abstract class AutoExpirationMap<K, V> implements Map<K, V>
{
    private static final String TAG = "AutoExpirationMap ";

    // extra delay added to the next scheduled check time
    private static final long SCHEDULE_SLACK_MILLIS = 10;

    // max check interval 5 min
    private static final long MAX_CHECK_INTERVAL_MILLIS = 300000;

    private static final long DEFAULT_EXPIRE_MILLIS = 60 * 1000;
    private static final long DEFAULT_PRE_EXPIRE_MILLIS = 10000;

    private ConcurrentHashMap<K, Entry> entries;

    // expiration monitor thread handler
    private Handler handler;

    private Runnable cleanupTask;

    /**
     * expireAt and warnAt are wall-clock millis. warned makes onWarn fire at most once per put of
     * a key.
     */
    private class Entry
    {
        private V value;
        private long expireAt;
        private boolean warned;
        private long warnAt;
    }

    public AutoExpirationMap()
    {
        entries = new ConcurrentHashMap<K, Entry>();
        initHandler();
    }

    public AutoExpirationMap(int initialCapacity)
    {
        entries = new ConcurrentHashMap<K, Entry>(initialCapacity);
        initHandler();
    }

    public abstract void onExpired(K key, V value);

    public abstract void onWarn(K key, V value);

    // purge all the expired entries and warn about entries close to
    // expiration.
    private void purgeExpired()
    {
        long now = System.currentTimeMillis();

        // Removing during this iteration is allowed: ConcurrentHashMap iterators are weakly
        // consistent and never throw ConcurrentModificationException.
        Iterator<java.util.Map.Entry<K, Entry>> iter = entries.entrySet()
                .iterator();
        while (iter.hasNext())
        {
            java.util.Map.Entry<K, Entry> pair = iter.next();
            K k = pair.getKey();
            Entry entry = pair.getValue();
            if (null == entry)
            {
                continue;
            }

            // An expired entry is removed without its warning, even if onWarn was never sent.
            if (entry.expireAt < now)
            {
                entries.remove(k);
                notifyExpired(k, entry.value);
                uSDKLogger.d("AutoExpirationMap timeout key =  " + k);

            }
            else if (entry.warnAt < now && !entry.warned)
            {
                notifyWarn(k, entry.value);
                entry.warned = true;
                uSDKLogger.d("AutoExpirationMap warn timeout key =  " + k);
            }
        }
    }

    /**
     * Posts cleanupTask for the earliest pending deadline, capped at MAX_CHECK_INTERVAL_MILLIS.
     * The deadline is warnAt for entries not yet warned and expireAt for the rest.
     * Example: now 0, one entry with warnAt 50000 and expireAt 60000 gives a delay of 50010.
     */
    private void scheduleNextCheck()
    {
        long now = System.currentTimeMillis();
        long next = now + MAX_CHECK_INTERVAL_MILLIS;

        // ConcurrentHashMap extends AbstractMap, so this cast always holds.
        Iterator<K> keyIter = ((AbstractMap<K, Entry>) entries).keySet().iterator();
        while (keyIter.hasNext())
        {
            K key = keyIter.next();
            Entry entry = entries.get(key);
            if (null == entry)
            {
                continue;
            }

            if (entry.warned)
            {
                if (entry.expireAt < next)
                {
                    next = entry.expireAt;
                }
            }
            else
            {
                if (entry.warnAt < next)
                {
                    next = entry.warnAt;
                }
            }
        }

        // Keeps at most one pending check, so rescheduling after each put never stacks runs.
        handler.removeCallbacks(cleanupTask);
        // A deadline already past gives a delay no larger than the slack, so the check runs almost
        // at once.
        handler.postDelayed(cleanupTask, next + SCHEDULE_SLACK_MILLIS - now);
        uSDKLogger.d("AutoExpirationMap post runnable delay time "
                + (next + SCHEDULE_SLACK_MILLIS - now));

    }

    /**
     * An empty map schedules nothing. Checks resume only with the next put.
     */
    private void scheduleCleanup()
    {
        if (entries.isEmpty())
        {
            return;
        }
        // large maps are scanned in the background
        if (entries.size() > 10)
        {
            new BackgroundTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... arg0)
                {
                    scheduleNextCheck();
                    return null;
                }
            }.execute();
        }
        else
        {
            scheduleNextCheck();
        }
    }

    private void initHandler()
    {
        // main thread handler
        handler = new Handler(Looper.getMainLooper());

        cleanupTask = new Runnable()
        {
            @Override
            public void run()
            {
                runCleanup();
            }
        };
    }

    /**
     * A check left pending after remove or clear finds the map empty and stops here.
     */
    private void runCleanup()
    {
        uSDKLogger.d("AutoExpirationMap run runnable map size "
                + entries.size());

        if (entries.isEmpty())
        {
            return;
        }

        if (entries.size() > 10)
        {
            new BackgroundTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... arg0)
                {
                    purgeExpired();
                    return null;
                }
            }.execute();
        }
        else
        {
            purgeExpired();
        }
        // if there are still entries, schedule the next cleanup after
        // the time interval
        scheduleCleanup();
    }

    @Override
    public int size()
    {
        return entries.size();
    }

    @Override
    public boolean isEmpty()
    {
        return entries.isEmpty();
    }

    @Override
    public boolean containsKey(Object key)
    {
        return entries.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value)
    {
        // Stored values are never null because putWithTimeoutAndWarn rejects null, so equals is
        // safe to call.
        for (Entry entry : entries.values())
        {
            if (entry.value.equals(value))
            {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(Object key)
    {
        // ConcurrentHashMap rejects null keys, so a null key throws NullPointerException here
        // instead of returning null.
        Entry e = entries.get(key);
        return e == null ? null : e.value;
    }

    @Override
    public V put(K key, V value)
    {
        return putWithTimeout(key, value, DEFAULT_EXPIRE_MILLIS);
    }

    /**
     * 缓存一个value直到超时继时 Call putWithTimeoutAndWarn(key, value, timeout,
     * DEFAULT_PRE_EXPIRE_MILLIS).
     * 
     * @param key   The key instance
     * @param value The value instance
     * @param timeout   The timeout interval in milliseconds
     * @return The previous value associated with the key, or null if no such
     * association exists
     * @throws NullPointerException if key or value is null
     */
    public V putWithTimeout(K key, V value, long timeout)
    {
        return putWithTimeoutAndWarn(key, value, timeout,
                DEFAULT_PRE_EXPIRE_MILLIS);
    }

    /**
     * 缓存一个value直到超时继时, with a warning the given interval before
     * it expires.
     * 
     * @param key   The key instance
     * @param value The value instance
     * @param expire    The timeout interval in milliseconds
     * @param warnInterval  The warn interval before the expired timestamp,
     * in milliseconds.
     * @return The previous value associated with the key, or null if no such
     * association exists
     * @throws NullPointerException if key or value is null
     */
    @SuppressWarnings("unchecked")
    public V putWithTimeoutAndWarn(K key, V value, long expire,
            long warnInterval)
    {
        if (key == null || value == null)
        {
            throw new NullPointerException();
        }
        // A fresh Entry replaces any previous one, so re-putting a key restarts both its timeout
        // and its warning.
        Entry entry = new Entry();

        entry.expireAt = System.currentTimeMillis() + expire;
        // Example: put at t=1000 with expire 60000 and warnInterval 10000 gives expireAt 61000 and
        // warnAt 51000. A warnInterval above expire places warnAt in the past, so the warning
        // fires at the next check.
        entry.warnAt = entry.expireAt - warnInterval;
        entry.warned = false;
        entry.value = value;
        Entry prev = entries.put(key, entry);
        uSDKLogger.d("AutoExpirationMap put key =  " + key);

        // reschedule the next check, since this entry may now be the next
        // one to expire

        scheduleCleanup();
        return prev == null ? null : prev.value;
    }

    private void notifyExpired(final K key, final V value)
    {
        MainThreadExecutor.getInstance().runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                dispatchExpired(key, value);
            }
        });
    }

    private void dispatchExpired(K key, V value)
    {
        onExpired(key, value);
    }

    private void notifyWarn(final K key, final V value)
    {
        MainThreadExecutor.getInstance().runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                dispatchWarn(key, value);
            }
        });
    }

    private void dispatchWarn(K key, V value)
    {
        onWarn(key, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public V remove(Object key)
    {
        Entry e = entries.remove(key);
        return e == null ? null : e.value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void putAll(Map map)
    {
        for (Object o : map.entrySet())
        {
            java.util.Map.Entry pair = (java.util.Map.Entry) o;
            // Each put reschedules the next check, once per copied entry.
            put((K) pair.getKey(), (V) pair.getValue());
        }
    }

    @Override
    public void clear()
    {
        entries.clear();
    }

    @Override
    public Set<K> keySet()
    {
        // Live view of the backing map; removing through it removes entries.
        return ((AbstractMap<K, Entry>) entries).keySet();
    }

    @Override
    public Collection values()
    {
        // Snapshot copy; later changes to the map are not reflected.
        List<V> list = new ArrayList<V>(entries.size());
        for (Entry e : entries.values())
        {
            list.add(e.value);
        }
        return list;
    }

    @Override
    @Deprecated
    public Set<java.util.Map.Entry<K, V>> entrySet()
    {
        // Snapshot of key and value pairs; changes to the returned set do not reach this map.
        Map<K, V> map = new HashMap<K, V>(entries.size());
        for (java.util.Map.Entry<K, Entry> e : entries.entrySet())
        {
            map.put(e.getKey(), e.getValue().value);
        }
        return map.entrySet();
    }
}
