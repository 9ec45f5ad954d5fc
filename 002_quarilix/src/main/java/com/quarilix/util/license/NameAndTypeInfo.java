package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * This structure represents the name and descriptor of 
 * a field or method.
 */

class NameAndTypeInfo extends ConstantPoolEntry
{
	private int nameIndex;
	private int descriptorIndex;

	NameAndTypeInfo (DataInput in) throws IOException
	{
		// Both are pool indices, kept as numbers and never resolved.
		nameIndex = in.readUnsignedShort ();
		descriptorIndex = in.readUnsignedShort ();
	}

	void write (DataOutput out) throws IOException
	{
		out.writeByte (TAG_NAME_AND_TYPE);
		out.writeShort (nameIndex);
		out.writeShort (descriptorIndex);
	}
}
