/*
 * Keeps a field, method or interface method reference as its tag and two raw constant pool
 * indices, and writes them back unchanged.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * The member_ref_info structure represents a field, method or interface
 * method reference.
 */

class MemberRefInfo extends ConstantPoolEntry
{
	/**
	 * One class serves all three reference tags, so write needs the stored tag to keep each
	 * entry's original kind.
	 */
	private int tag;
	private int classIndex;
	private int nameAndTypeIndex;

	MemberRefInfo (DataInput in, int tag) throws IOException
	{
		this.tag = tag;
		classIndex = in.readUnsignedShort ();
		nameAndTypeIndex = in.readUnsignedShort ();
	}

	void write (DataOutput out) throws IOException
	{
		out.writeByte (tag);
		out.writeShort (classIndex);
		out.writeShort (nameAndTypeIndex);
	}
}
