package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * This represents any unknown attribute, which is anything other than
 * a constant value attribute or code attribute. It simply holds the
 * data until it is written out again.
 */

class UnknownAttribute extends AttributeInfo
{
	private int nameIndex;
	private int length;
	private byte [] info;

	UnknownAttribute (DataInput in, int index) throws IOException
	{
		nameIndex = index;
		// The attribute body is kept as raw bytes. A negative length makes the array allocation
		// throw.
		length = in.readInt ();
		info = new byte [length];
		in.readFully (info);
	}

	void write (DataOutput out) throws IOException
	{
		out.writeShort (nameIndex);
		out.writeInt (length);
		// The stored length is written unchanged, so the info array must never be resized without
		// also updating length.
		out.write (info, 0, length);
	}
}
