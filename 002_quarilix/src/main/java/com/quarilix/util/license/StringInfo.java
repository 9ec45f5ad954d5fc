package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * The string_info structure represents a string constant object. Its format
 * is:
 * string_info {
 *     u1 tag;
 *     u2 string_index;
 * }
 *
 * The string_index is a reference to a UTF8 entry in the constant pool.
 */

class StringInfo extends ConstantPoolEntry
{
	private int stringIndex;
	private Utf8Info utf8Entry;

	StringInfo (DataInput in) throws IOException
	{
		// Only the index is read here. utf8Entry stays null until resolve runs, so getString must
		// not be called before that.
		stringIndex = in.readUnsignedShort ();
	}

	/**
	 * This is used for entries added after reading. The UTF8 entry is linked directly, so no
	 * resolve pass is needed.
	 */
	StringInfo (Utf8Info entry, int index)
	{
		utf8Entry = entry;
		stringIndex = index;
	}

	void resolve (ConstantPoolEntry [] entries)
	{
		utf8Entry = (Utf8Info) entries [stringIndex];
	}

	void write (DataOutput out) throws IOException
	{
		out.writeByte (TAG_STRING);
		out.writeShort (stringIndex);
	}

	String getString ()
	{
		return utf8Entry.getValue ();
	}

	void setString (String value)
	{
		// This changes the shared UTF8 entry, so every other pool entry that references the same
		// index sees the new text.
		utf8Entry.setValue (value);
	}
}
