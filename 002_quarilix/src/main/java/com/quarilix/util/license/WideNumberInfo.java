package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * The wide number info entry represents a long or double that takes 
 * up two entries in the constant pool. We don't know what it is since
 * we just copy it.
 */

class WideNumberInfo extends ConstantPoolEntry
{
	private int tag;
	private byte [] bytes;

	WideNumberInfo (DataInput in, int tag) throws IOException
	{
		this.tag = tag;
		// The 8 bytes are copied without interpretation. The skipped second pool slot is handled
		// by readConstantPool, not by this class.
		bytes = new byte [8];
		in.readFully (bytes);
	}

	void write (DataOutput out) throws IOException
	{
		out.writeByte (tag);
		// The tag written back is the same one that was read, so longs and doubles keep their
		// type.
		out.write (bytes, 0, 8);
	}
}
