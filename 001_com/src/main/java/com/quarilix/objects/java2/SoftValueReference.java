/*
 * Keeps its first constructor argument as a soft referent, returned by getValue, and its second in
 * a strong field, returned by getKey.
 */
package com.quarilix.objects.java2;

import com.quarilix.objects.base.CacheSlot;

public class SoftValueReference
	extends java.lang.ref.SoftReference
	implements CacheSlot
	{
		SoftValueReference(Object objectMapKey, Object objectMapValue)
			{
				super(objectMapKey);
				value = objectMapValue;
			}

		@Override
		public Object getValue()
			{
				return get();
			}

		@Override
		public Object getKey()
			{
				return value;
			}

		private Object	value;
	}
