package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * The UTF8 info entry corresponds to a string in UTF8 format.
 *
 * The format is:
 * utf8_info {
 *		u1		tag;
 *		u2		length;
 *		u1		bytes [length];
 * }
 *
 * We convert this to a Java string when reading.
 */

class Utf8Info extends ConstantPoolEntry
{
	private String value;

	// Read in the string and store it.

	Utf8Info (DataInput in) throws IOException
	{
		// readUTF reads the u2 length and modified UTF-8 bytes that this format uses.
		value = in.readUTF ();
	}

	Utf8Info (String value)
	{
		this.value = value;
	}

	void write (DataOutput out) throws IOException
	{
		out.writeByte (TAG_UTF8);
		// writeUTF throws UTFDataFormatException if the encoded value exceeds 65535 bytes, which
		// can happen with a long replacement string.
		out.writeUTF (value);
	}

	String getValue ()
	{
		return value;
	}

	void setValue (String newValue)
	{
		value = newValue;
	}
}
