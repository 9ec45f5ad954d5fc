package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TimeZone;

/**
 * Object stream that, when .NET support is enabled, writes each TimeZone that its ID looks up again
 * as a holder that carries only its ID.
 */
public class NdObjectOutputStream extends ObjectOutputStream
{
	public NdObjectOutputStream(OutputStream outputStream)
		throws IOException
	{
		super(outputStream);
		if (NdDotNETLib.isDotNETSupportEnabled())
		{
			// Without this call the stream never invokes replaceObject, so the TimeZone swap below
			// would not happen.
			enableReplaceObject(true);

			NdDotNETLib.installSerializationPerformanceFixes(this);
		}
	}

	@Override
	protected Object replaceObject(Object obj)
		throws IOException
	{
		if (NdDotNETLib.isDotNETSupportEnabled())
		{
			if (obj instanceof TimeZone)
			{
				// The replacement is made only when the zone's ID looks up a zone with the same ID
				// and rules; any other zone is left in the stream as it is.
				TimeZone tz = TimeZone.getTimeZone(((TimeZone)obj).getID());
				if (tz.getID().equals(((TimeZone)obj).getID()) && tz.hasSameRules((TimeZone)obj))
				{
					return new TimeZoneHolder((TimeZone)obj);
				}
			}
		}

		return obj;
	}

	public void writeJavaObject(Object o)
		throws IOException
	{
		writeObject(o);
	}

	public void writeJavaObjectArray(Object[] array)
		throws IOException
	{
		writeObject(array);
	}

	public void writeString(String string)
		throws IOException
	{
		writeObject(string);
	}

	protected static class ValueHolder
		implements Serializable
	{
		/**
		 * Transient so default serialization skips it; subclasses write and read the value
		 * themselves.
		 */
		private transient Object value;

		protected ValueHolder(Object value)
		{
			setValue(value);
		}

		protected final void setValue(Object value)
		{
			this.value = value;
		}

		public final Object getValue()
		{
			return value;
		}
	}

	final static class TimeZoneHolder extends ValueHolder
	{
		TimeZoneHolder(TimeZone value)
		{
			super(value);
		}

		private void writeObject(ObjectOutputStream out)
			throws IOException
		{
			// The default fields go first and the ID after, and readObject reads them in the same
			// order.
			NdDotNETLib.defaultWriteObjectHelper(out, this);

			String id;

			Object value = getValue();
			if (value != null)
			{
				id = ((TimeZone)value).getID();
			}
			else
			{
				id = null;
			}

			// A null value is written as a null ID, which readObject turns back into a null value.
			NdDotNETLib.writeStringHelper(out, id);
		}

		private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException
		{
			NdDotNETLib.defaultReadObjectHelper(in, this);

			String value = NdDotNETLib.readStringHelper(in);

			if (value != null)
			{
				// The zone is rebuilt from its ID on read, so only the ID survives the round trip.
				setValue(TimeZone.getTimeZone(value));
			}
			else
			{
				setValue(null);
			}
		}
	}
}
