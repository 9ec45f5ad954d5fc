package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * The number info entry represents a single 32-bit number that is an 
 * integer or a float. We really don't care what it is. We just copy it.
 */

class NumberInfo extends ConstantPoolEntry
{
	private int tag;
	private byte [] bytes;

	NumberInfo (DataInput in, int tag) throws IOException
	{
		this.tag = tag;
		// Integer and float share the same 4-byte layout, so only the tag tells them apart when
		// written back.
		bytes = new byte [4];
		in.readFully (bytes);
	}

	void write (DataOutput out) throws IOException
	{
		out.writeByte (tag);
		out.write (bytes, 0, 4);
	}
}
