package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * The attribute_info entry is an abstract class that knows how to read
 * and write itself. It also contains a factory routine to actually
 * create the attributes we need.
 */

abstract class AttributeInfo
{
	/*
	 * Read an attribute. Attributes other than ConstantValue and Code are
	 * read in as raw data and stored so they can be written out again.
	 */

	static AttributeInfo readAttribute (DataInput in, NdClass ndClass) throws IOException
	{
		// Start with the attribute name, as we have to switch on it. The
		// attribute reads the data remaining in the input stream.

		int nameIndex = in.readUnsignedShort ();
		// The name entry must be a UTF8 entry. The pool must be fully read before any attribute is
		// read.
		Utf8Info name = (Utf8Info) ndClass.getConstantPool () [nameIndex];

		String value = name.getValue ();
		// Name matching is exact and case-sensitive. Every other name is kept as opaque bytes.
		if (value.equals ("ConstantValue"))
			return new ConstantValueAttribute (in, nameIndex, ndClass);
		if (value.equals ("Code"))
			return new CodeAttribute (in, nameIndex, ndClass);
		else
			return new UnknownAttribute (in, nameIndex);
	}

	// Derived classes write themselves out.

	abstract void write (DataOutput out) throws IOException;
}
