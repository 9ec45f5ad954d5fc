package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * The member_info structure represents a field or a method.
 * Its format is:
 * member_info {
 *     u2 access_flags;
 *     u2 name_index;
 *     u2 descriptor_index;
 *     u2 attributes_count;
 *     attribute_info attributes[attributes_count];
 * }
 */

class MemberInfo extends ConstantPoolEntry
{
	private int accessFlags;
	private int nameIndex;
	private int descriptorIndex;
	private AttributeInfo [] attributes;

	private NdClass constantPool;

	/**
	 * The attribute reader needs the constant pool to be already read and resolved, because it
	 * looks up each attribute name there. The pool reference is kept only for the name and
	 * descriptor lookups.
	 */
	MemberInfo (DataInput in, NdClass cp) throws IOException
	{
		accessFlags = in.readUnsignedShort ();
		nameIndex = in.readUnsignedShort ();
		descriptorIndex = in.readUnsignedShort ();

		int count = in.readUnsignedShort ();
		attributes = new AttributeInfo [count];
		for (int i = 0; i < attributes.length; ++i)
			attributes [i] = AttributeInfo.readAttribute (in, cp);

		constantPool = cp;
	}

	void write (DataOutput out) throws IOException
	{
		// Fields are written back in the order they were read, so an unchanged member is written
		// out with the same layout it was read with.
		out.writeShort (accessFlags);
		out.writeShort (nameIndex);
		out.writeShort (descriptorIndex);

		out.writeShort (attributes.length);
		for (int i = 0; i < attributes.length; ++i)
			attributes [i].write (out);
	}

	AttributeInfo [] getAttributes ()
	{
		return attributes;
	}

	/*
	 * Get the name of a field or method.
	 */

	String getName ()
	{
		// This assumes nameIndex points at a UTF8 entry. Any other entry type throws
		// ClassCastException.
		Utf8Info entry = (Utf8Info) constantPool.getConstantPool () [nameIndex];
		return entry.getValue ();
	}

	/*
	 * Get the descriptor -- a string representing the field's or method's
	 * type.
	 */

	String getDescriptor ()
	{
		Utf8Info entry = (Utf8Info) constantPool.getConstantPool () [descriptorIndex];
		return entry.getValue ();
	}

	/*
	 * Set the value of a String constant, but only if it is a constant value
	 * field.
	 */

	int setStringConstant (String value)
	{
		// Only the first ConstantValue attribute is used. A member with none falls through to the
		// exception.
		for (int i = 0; i < attributes.length; ++i)
		{
			AttributeInfo attribute = attributes [i];
			if (attribute instanceof ConstantValueAttribute)
				return ((ConstantValueAttribute) attribute).setStringValue (value);
		}

		// Without a constant value attribute the member cannot be set.

		throw new RuntimeException (NdStrings.format ("MemberIsNotConstantValue",
			getName ()));
	}
}
