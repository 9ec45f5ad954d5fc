/*
 * Groups event listeners by key so that each distinct key gets one source listener, created and
 * registered through the subclass on the first add and unregistered when its last destination
 * listener goes. Keys are wrapped so that arrays with equal elements share one entry in the table.
 * A source listener passes each event on to its destination listeners through onDestEvent.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

public abstract class KeyedListenerRegistry {

	protected KeyedListenerRegistry() {
		super();
		listeners = new Hashtable();
	}

	public void addListener(EventListener listener) {
		// The null is wrapped as a one-element array, so this uses the key {null} and not the
		// nullKey sentinel.
		addListener(null, listener);
	}

	public void addListener(Object key, EventListener listener) {
		addListener(new Object[] {key}, listener);
	}

  private Object keyFor(Object[] key) {
    // Hashtable rejects null keys, so a null array maps to the sentinel instead; any other array
    // is wrapped so that lookup compares its elements, not its identity.
    return key != null? new ArrayKey(key): nullKey;
  }

	public synchronized void addListener(Object[] key, EventListener listener) {
		Object theKey = keyFor(key);
		SourceListener sourceListener = (SourceListener) listeners.get(theKey);
		if (sourceListener == null) {
			// it's new, create
			sourceListener = createSourceListener(key);
			// Registering before the put leaves the table unchanged if registerSourceListener
			// throws, and the listener is then not added.
			registerSourceListener(key, sourceListener);
			listeners.put(theKey, sourceListener);
		}
		// add listener
		sourceListener.addDestListener(listener);
	}

	public void removeListener(EventListener listener) {
		removeListener(null, listener);
	}

	public void removeListener(Object key, EventListener listener) {
	  removeListener(new Object[] {key}, listener);
	}

	public synchronized void removeListener(Object[] key, EventListener listener) {
		Object theKey = keyFor(key);
		SourceListener sourceListener =
			(SourceListener) listeners.get(theKey);
		if (sourceListener != null) {
			// Removing a listener that was never added leaves the count as it was, so the entry is
			// dropped only once it holds no listeners.
			if (sourceListener.removeDestListener(listener) == 0) {
				// no more listeners, remove source listener
				unregisterSourceListener(key, sourceListener);
				listeners.remove(theKey);
			}
		}
	}

	public synchronized void removeAll() {
    // No key is passed in here, so each source listener is unregistered with the keys it stored
    // when it was constructed.
    for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
      SourceListener sourceListener = (SourceListener) en.nextElement();
      // clear dest listeners
      sourceListener.clearListeners();
      // unregister the source listener
      unregisterSourceListener(sourceListener.getListenerKeys(), sourceListener);
    }
		listeners.clear();
	}

	public synchronized void removeAllFor(Object[] key) {
		Object theKey = keyFor(key);
		SourceListener sourceListener = (SourceListener) listeners.get(theKey);
		if (sourceListener != null) {
	    // clear dest listeners
	    sourceListener.clearListeners();
	    // unregister the source listener
	    unregisterSourceListener(key, sourceListener);
			listeners.remove(theKey);
		}
	}

	private Object nullKey = new Object();

	protected abstract SourceListener createSourceListener(Object[] key);

	protected abstract void registerSourceListener(Object[] key, SourceListener sourceListener);

	protected abstract void unregisterSourceListener(
			Object[] key,
			SourceListener sourceListener);

	private Hashtable listeners;

  public static abstract class SourceListener implements EventListener {

    void clearListeners() {
      destListeners.clear();
    }

    protected SourceListener(Object[] listenerKeys) {
      this.listenerKeys = listenerKeys;
      destListeners = new Hashtable();
    }

    public int addDestListener(EventListener listener) {
      // Keyed by the listener itself, so adding an equal listener twice keeps one entry and the
      // returned count stays the same.
      destListeners.put(listener, listener);
      return destListeners.size();
    }

    public int removeDestListener(EventListener listener) {
      destListeners.remove(listener);
      return destListeners.size();
    }

    protected Object[] getListenerKeys() {
      return listenerKeys;
    }

    public void notifyDestEvent(EventObject event) {
      // implement a modification free iteration
      Hashtable listeners = (Hashtable) destListeners.clone();
      // Iterating a shallow copy lets onDestEvent add or remove destination listeners without
      // disturbing this pass; such changes take effect from the next event.
      Enumeration keys = listeners.keys();
      while (keys.hasMoreElements()) {
        EventListener listener = (EventListener) keys.nextElement();
        onDestEvent(listener, event);
      }
    }

    protected abstract void onDestEvent(EventListener listener, EventObject event);

    private Object[] listenerKeys;
    private Hashtable destListeners;
  }

  private static class ArrayKey {

    ArrayKey(Object[] elements) {
      this.elements = elements;
    }

    /**
     * Sums the hashes of the non-null elements, so {a, null} and {null, a} hash alike and are told
     * apart only by equals.
     */
    public int hashCode() {
      int hashCode = 0;
      for (int i = 0; i < elements.length; i++) {
        if (elements[i] != null) {
          hashCode += elements[i].hashCode();
        }
      }
      return hashCode;
    }

    /**
     * Matches only an ArrayKey of the same length whose elements agree pairwise under
     * NdBaseObject.areEqual, and stops at the first mismatch.
     */
    public boolean equals(Object object) {
      boolean equal = false;
      if (object instanceof ArrayKey) {
        if (elements.length == ((ArrayKey) object).elements.length) {
          for (int i = 0; i < elements.length; i++) {
            if (!(equal = NdBaseObject.areEqual(elements[i], ((ArrayKey)object).elements[i]))) {
              break;
            }
          }
        }
      }
      return equal;
    }

    private Object[] elements;
  }
}
