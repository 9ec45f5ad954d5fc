/*
 * Holds a method-handle constant as a reference kind and a reference index. Write emits tag 15
 * first, because readEntries reads the tag before calling this constructor.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ConstantMethodHandle extends ConstantPoolEntry
{
	private int m_nReferenceKind;
	private int m_nReferenceIndex;

	ConstantMethodHandle(DataInput a_pDataInput) throws IOException
	{
		m_nReferenceKind = a_pDataInput.readByte();
		m_nReferenceIndex = a_pDataInput.readUnsignedShort();
	}

	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeByte(15);
		a_pDataOutput.writeByte(m_nReferenceKind);
		a_pDataOutput.writeShort(m_nReferenceIndex);
	}

}
