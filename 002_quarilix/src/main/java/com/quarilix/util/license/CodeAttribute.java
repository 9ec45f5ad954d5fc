package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * The format of the code attribute is:
 * Code_attribute {
 *		u2 attribute_name_index;
 *		u4 attribute_length;
 *		u2 max_stack;
 *		u2 max_locals;
 *		u4 code_length;
 *		u1 code [code_length];
 *		u2 exception_table_length;
 *		{		u2 start_pc;
 *				u2 end_pc;
 *				u2 handler_pc;
 *				u2 catch_type;
 *		} exception_table [exception_table_length];
 *		u2 attributes_count;
 *			attribute_info attributes[attributes_count];
 * }
 *
 * It is read in and written out again unchanged.
 */

class CodeAttribute extends AttributeInfo
{
	private int nameIndex;
	private int length;
	private int maxStack;
	private int maxLocals;
	private int codeLength;
	private byte [] code;
	private int exceptionTableLength;
	private int [] exceptionTable;
	private int attributesCount;
	private AttributeInfo [] attributes;

	private NdClass constantPool;

	CodeAttribute (DataInput in, int index, NdClass constantPool) throws IOException
	{
		nameIndex = index;
		// The attribute length is copied unchanged. Nothing is recomputed, so the code and tables
		// must not be changed in size.
		length = in.readInt ();
		maxStack = in.readUnsignedShort ();
		maxLocals = in.readUnsignedShort ();
		// codeLength comes from a signed int. A negative value makes the array allocation throw.
		codeLength = in.readInt ();
		code = new byte [codeLength];
		in.readFully (code);
		exceptionTableLength = in.readUnsignedShort ();
		// Each exception table row has four u2 values. For example, 3 rows take 12 ints, stored
		// flat in the order they were read.
		exceptionTable = new int [exceptionTableLength * 4];
		for (int i = 0, l = exceptionTableLength * 4; i < l; ++i)
			exceptionTable [i] = in.readUnsignedShort ();
		attributesCount = in.readUnsignedShort ();
		attributes = new AttributeInfo [attributesCount];
		for (int i = 0; i < attributesCount; ++i)
			attributes [i] = AttributeInfo.readAttribute (in, constantPool);
		this.constantPool = constantPool;
	}

	void write (DataOutput out) throws IOException
	{
		out.writeShort (nameIndex);
		out.writeInt (length);
		out.writeShort (maxStack);
		out.writeShort (maxLocals);
		out.writeInt (codeLength);
		// Writing follows the read order field by field, so the output bytes match the input
		// bytes.
		out.write (code, 0, codeLength);
		out.writeShort (exceptionTableLength);
		for (int i = 0, l = exceptionTableLength * 4; i < l; ++i)
			out.writeShort (exceptionTable [i]);
		out.writeShort (attributesCount);
		for (int i = 0; i < attributesCount; ++i)
			attributes [i].write (out);
	}

	/**
	 * The returned array is the stored one, so any edit to it changes what write emits.
	 */
	byte [] getCode ()
	{
		return code;
	}
}
