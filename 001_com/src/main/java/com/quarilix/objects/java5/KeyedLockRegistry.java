package com.quarilix.objects.java5;

import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Maintains a registry of locks keyed by an arbitrary value such as a String.
 * <p/>
 * For any given key, the same lock instance will be vended from lockFor(), until it's removed by
 * calling removeLock().
 * <p/>
 */

@SuppressWarnings("unused")
public class KeyedLockRegistry {
    private final HashMap<Object, ReentrantReadWriteLock> locks = new HashMap<Object, ReentrantReadWriteLock>();

    /**
     * Creating and registering the lock happen under one monitor, so concurrent callers for the
     * same key get a single lock.
     */
    public ReentrantReadWriteLock lockFor(Object key) {
        ReentrantReadWriteLock lock;
        synchronized (locks) {
            if (null == (lock = locks.get(key))) {
                lock = new ReentrantReadWriteLock();
                locks.put(key, lock);
            }
        }
        return lock;
    }

    /**
     * Waits for all current holders to release the write lock before removing it. The registry
     * monitor is not held during the wait, so lockFor calls proceed meanwhile.
     */
    public void removeLock(Object key) throws InterruptedException {
        ReentrantReadWriteLock lock;
        synchronized (locks) {
            lock = locks.get(key);
        }
        if (null != lock) {
            lock.writeLock().lockInterruptibly();
            try {
                synchronized (locks) {
                    if (locks.get(key) == lock) {
                        locks.remove(key);
                    }
                }
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    /**
     * Entries already removed stay removed if the wait is interrupted partway through.
     */
    public void clearLocks() throws InterruptedException {
        Object[] keys;
        synchronized (locks) {
            keys = locks.keySet().toArray();
        }
        for (int i = 0; i < keys.length; i++) {
            removeLock(keys[i]);
        }
    }

    private static String canonicalPathOf(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Keys on the canonical path so different paths naming the same file share one lock; IO
     * failures come out wrapped.
     */
    public ReentrantReadWriteLock lockForFile(File key) {
        return lockFor(canonicalPathOf(key));
    }

    public void removeLockForFile(File key) throws InterruptedException {
        removeLock(canonicalPathOf(key));
    }
}
