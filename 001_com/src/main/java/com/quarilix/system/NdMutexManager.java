package com.quarilix.system;

import java.util.HashMap;
import java.util.Map;

public class NdMutexManager {
    private Map mutexes = new HashMap(11);

    /**
     * Get a mutex associate with a string.
     * @param mutexName
     * @return the Ndmutex associated with the mutex name.
     */
    public NdMutex getMutex(String mutexName) {
        // A null name gives null, not a mutex.
        if( mutexName == null ) return null;

        Object mutex;
        synchronized( mutexes ) {
            mutex = mutexes.get(mutexName);
        }
        if( mutex != null ) return (NdMutex)mutex;
        
        NdMutex newMutex;

        // The map is checked again under its lock, so two threads asking for the same new name get
        // the same mutex.
        synchronized( mutexes ) {
            mutex = mutexes.get(mutexName);
            if( mutex != null ) {
                newMutex = (NdMutex)mutex;
            }
            else {
                newMutex = new NdMutex();
            }

            mutexes.put(mutexName, newMutex);
        }

        return newMutex;
    }

    /**
     * Remove the mutex associated with a string.
     * @param mutexName
     */
    public void removeMutex(String mutexName) {
        synchronized( mutexes ) {
            mutexes.remove(mutexName);
        }
    }
}
