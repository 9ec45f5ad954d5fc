package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * The constant value attribute is found on static constants. It is usually
 * a primitive data type, like a double or long, but it can also be a
 * string.
 *
 * The format is:
 * ConstantValue_attribute {
 *    u2 attribute_name_index;
 *    u4 attribute_length;
 *    u2 constant_value_index;
 * }
 *
 * If it is a string then the index will refer to a StringInfo entry. If
 * it is a numeric type it will refer to a NumberInfo or a WideNumberInfo.
 * The constant pool is kept with the attribute to reach the value.
 */

class ConstantValueAttribute extends AttributeInfo
{
	private int nameIndex;
	private int length;
	private int valueIndex;
	private NdClass constantPool;

	ConstantValueAttribute (DataInput in, int index, NdClass nc)
		throws IOException
	{
		nameIndex = index;
		// The stored length is written back as read. The body is assumed to be just the u2 index.
		length = in.readInt ();
		valueIndex = in.readUnsignedShort ();
		constantPool = nc;
	}

	void write (DataOutput out) throws IOException
	{
		out.writeShort (nameIndex);
		out.writeInt (length);
		out.writeShort (valueIndex);
	}

	int getValueIndex ()
	{
		return valueIndex;
	}

	/*
	 * Set a string value. If the current value is "uninitialized" the
	 * constant pool is rebuilt with new entries and the new value index is
	 * returned; otherwise the existing string is changed and -1 is returned.
	 */

	int setStringValue (String value)
	{
		boolean changed = false;

		ConstantPoolEntry [] entries = constantPool.getConstantPool ();
		// This assumes the constant is a string. A numeric constant here throws
		// ClassCastException.
		StringInfo stringEntry = (StringInfo) entries [valueIndex];
		// The placeholder text "uninitialized" may be shared through its UTF8 entry, so it isn't
		// edited in place. A new pair is appended instead.
		if (stringEntry.getString ().equals ("uninitialized"))
		{
			// Rebuild the constant pool with the new entries appended.

			ConstantPoolEntry [] newEntries = new ConstantPoolEntry [entries.length + 2];
			System.arraycopy (entries, 0, newEntries,  0, entries.length);
			Utf8Info utf8Entry = new Utf8Info (value);
			newEntries [entries.length] = utf8Entry;
			StringInfo newStringEntry = new StringInfo (utf8Entry, entries.length);
			newEntries [entries.length + 1] = newStringEntry;
			valueIndex = entries.length + 1;
			constantPool.setConstantPool (newEntries);

			changed = true;
		}
		else
			stringEntry.setString (value);

		// -1 means the existing string was edited in place. A non-negative result is the new index
		// of the StringInfo entry.
		return changed ? valueIndex : -1;
	}
}
