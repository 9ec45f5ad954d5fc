package com.quarilix.objects.java2;

import com.quarilix.objects.base.CacheSlot;

import java.lang.ref.WeakReference;

/**
 * A weak reference that also holds a strong reference to an associated object.
 * @see WeakReference
 */
public class ValueWeakReference extends WeakReference implements CacheSlot {

	/**
	 * Held strongly, so it stays reachable while the referent can still be collected.
	 */
	private Object value;
	
	ValueWeakReference(Object referredTo, Object value) {
		super(referredTo);
		this.value = value;
	}
	
	@Override
	public Object getValue() {
		// Null once the referent has been collected, so callers must treat null as an evicted
		// slot.
		return get();
	}

	@Override
	public Object getKey() {
		// The strongly held object serves as the key, so the key outlives the weakly held value.
		return value;
	}

}
