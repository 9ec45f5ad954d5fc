/*
 * Base type for constant-pool entries, plus the reader that fills a pool array from a stream.
 * readEntries makes two passes: it first reads each tag and builds the matching entry, then calls
 * resolve on every non-null slot, so an entry can link to an entry that appears later in the pool.
 * Each subclass writes its own tag back before its data.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

abstract class ConstantPoolEntry
{
	abstract void write(DataOutput a_pDataOutput) throws IOException;

	/**
	 * Does nothing by default. Entries that need an object link to another entry override it, as
	 * ConstantString does, and it runs only after the whole pool has been read.
	 */
	void resolve(ConstantPoolEntry[] a_pConstantPool)
	{
	}

	static void readEntries(DataInput a_pDataInput, ConstantPoolEntry[] a_pConstantPool) throws IOException
	{
		// Slot 0 is left empty, and the array's length sets how many slots get filled: a length of
		// 5 reads slots 1 to 4.
		for (int i = 1; i < a_pConstantPool.length; i++) {
			int nTag = a_pDataInput.readUnsignedByte();
			switch (nTag) {
			case TAG_INTEGER:
			case TAG_FLOAT:
				a_pConstantPool[i] = new ConstantFourByte(a_pDataInput, nTag);
				break;
			case TAG_DOUBLE:
			case TAG_LONG:
				a_pConstantPool[i] = new ConstantEightByte(a_pDataInput, nTag);
				// Long and double entries take two slots. Skipping the next slot leaves it null,
				// and the resolve pass then passes over it.
				i++;
				break;
			case TAG_UTF8:
				a_pConstantPool[i] = new ConstantUtf8(a_pDataInput);
				break;
			case TAG_STRING:
				a_pConstantPool[i] = new ConstantString(a_pDataInput);
				break;
			case TAG_CLASS:
				a_pConstantPool[i] = new ConstantClass(a_pDataInput);
				break;
			case TAG_INVOKE_DYNAMIC:
				a_pConstantPool[i] = new ConstantInvokeDynamic(a_pDataInput);
				break;
			case TAG_METHOD_HANDLE:
				a_pConstantPool[i] = new ConstantMethodHandle(a_pDataInput);
				break;
			case TAG_METHOD_TYPE:
				a_pConstantPool[i] = new ConstantMethodType(a_pDataInput);
				break;
			case TAG_FIELDREF:
			case TAG_METHODREF:
			case TAG_INTERFACE_METHODREF:
				a_pConstantPool[i] = new ConstantMemberRef(a_pDataInput, nTag);
				break;
			case TAG_NAME_AND_TYPE:
				a_pConstantPool[i] = new ConstantNameAndType(a_pDataInput);
				break;
			default:
				// An unknown tag stops parsing, because the size of its payload can't be known.
				throw new RuntimeException(NdStrings.getString("ConstantPoolTagIsIllegal"));
			}
		}

		for (int i = 1; i < a_pConstantPool.length; i++) {
			ConstantPoolEntry pCp = a_pConstantPool[i];
			if (pCp != null) {
				pCp.resolve(a_pConstantPool);
			}
		}
	}

	static final int TAG_CLASS = 7;
	static final int TAG_FIELDREF = 9;
	static final int TAG_METHODREF = 10;
	static final int TAG_INTERFACE_METHODREF = 11;
	static final int TAG_STRING = 8;
	static final int TAG_INTEGER = 3;
	static final int TAG_FLOAT = 4;
	static final int TAG_LONG = 5;
	static final int TAG_DOUBLE = 6;
	static final int TAG_NAME_AND_TYPE = 12;
	static final int TAG_UTF8 = 1;
	static final int TAG_METHOD_HANDLE = 15;
	static final int TAG_METHOD_TYPE = 16;
	static final int TAG_INVOKE_DYNAMIC = 18;

}
