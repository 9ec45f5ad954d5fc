/*
 * Implements ThreadGroupManager by calling the given ThreadGroup's own interrupt and destroy
 * methods.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.objects.java2.ThreadGroupManager;

public class ThreadGroupControl implements ThreadGroupManager {
    @Override
    public void interruptThreads(ThreadGroup group) {
        group.interrupt();
    }

    @Override
    public void destroy(ThreadGroup group) {
        group.destroy();
    }
}
