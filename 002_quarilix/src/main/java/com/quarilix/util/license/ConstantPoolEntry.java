package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/*
 * An abstract class that represents an entry in the constant pool.
 */

abstract class ConstantPoolEntry
{
	/*
	 * These are the tags that can be found in the constant pool.
	 */

	final static int TAG_CLASS = 7;
	final static int TAG_FIELD_REF = 9;
	final static int TAG_METHOD_REF = 10;
	final static int TAG_INTERFACE_METHOD_REF = 11;
	final static int TAG_STRING = 8;
	final static int TAG_INTEGER = 3;
	final static int TAG_FLOAT = 4;
	final static int TAG_LONG = 5;
	final static int TAG_DOUBLE = 6;
	final static int TAG_NAME_AND_TYPE = 12;
	final static int TAG_UTF8 = 1;

	/*
	 * Read in the constant pool into the given array. As a
	 * first pass we create the entries, but they will
	 * only reference the indices of any entries they depend on. In
	 * the second pass we resolve all of the indices after we have read all
	 * of them in.
	 */

	static void readConstantPool (DataInput in, ConstantPoolEntry [] entries) 
		throws IOException
	{
		// Create the entries and set them with no dependent entries (the indices won't
		// be resolved).

		for (int i = 1; i < entries.length; ++i)
		{
			// Slot 0 of the pool is never filled, because pool indices start at 1. Each entry
			// starts with its one-byte tag.
			int tag = in.readUnsignedByte ();
			switch (tag)
			{
			case TAG_UTF8:
				entries [i] = new Utf8Info (in);
				break;

			case TAG_INTEGER:
			case TAG_FLOAT:
				entries [i] = new NumberInfo (in, tag);
				break;

			case TAG_LONG:
			case TAG_DOUBLE:
				// The slot after a long or double stays null. The resolve loop and the writer must
				// expect null entries there.
				entries [i] = new WideNumberInfo (in, tag);
				// Longs and doubles take up two slots.
				++i;
				break;

			case TAG_CLASS:
				entries [i] = new ClassInfo (in);
				break;

			case TAG_STRING:
				entries [i] = new StringInfo (in);
				break;

			case TAG_FIELD_REF:
			case TAG_METHOD_REF:
			case TAG_INTERFACE_METHOD_REF:
				entries [i] = new MemberRefInfo (in, tag);
				break;

			case TAG_NAME_AND_TYPE:
				entries [i] = new NameAndTypeInfo (in);
				break;

			// An unknown tag stops the read, because the size of the entry, and so the position of
			// everything after it, can't be known.
			default:
				throw new RuntimeException (NdStrings.getString (
					"ConstantPoolTagIsIllegal"));
			}
		}

		// Now resolve the entry indices.

		for (int i = 1; i < entries.length; ++i)
		{
			// Resolving runs only after every entry is read, because an entry may refer to a
			// higher index. Null slots are skipped.
			ConstantPoolEntry entry = entries [i];
			if (entry != null)
				entry.resolve (entries);
		}
	}

	// The default is to do nothing. Indices on tags which resolve
	// must override.

	void resolve (ConstantPoolEntry [] entries)
	{ }

	// Each entry writes itself directly to the output.

	abstract void write (DataOutput out) throws IOException;
}
