package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * The class_info entry refers to a class or interface (and not a 
 * descriptor for an array type). Its format is:
 * class_info {
 *   u1 tag;
 *   u2 name_index;
 * }
 *
 * The name_index is a reference to an entry in the constant pool, and it
 * references an UTF8 entry.
 */

class ClassInfo extends ConstantPoolEntry
{
	private int nameIndex;

	ClassInfo (DataInput in) throws IOException
	{
		// The index should refer to a UTF8 entry. It is kept as a number because this class has no
		// resolve step.
		nameIndex = in.readUnsignedShort ();
	}

	/**
	 * Callers look up the name through the pool themselves, using this raw index.
	 */
	public int getNameIndex ()
	{
		return nameIndex;
	}

	void write (DataOutput out) throws IOException
	{
		out.writeByte (TAG_CLASS);
		out.writeShort (nameIndex);
	}
}
