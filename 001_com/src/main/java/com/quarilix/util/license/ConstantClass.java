/*
 * Holds a class constant-pool entry, which is only a name index; write emits tag 7 first because
 * readEntries reads the tag before calling this constructor.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantClass extends ConstantPoolEntry
{
	private int m_nNameIndex;

	ConstantClass(DataInput a_pDataInput) throws IOException
	{
		m_nNameIndex = a_pDataInput.readUnsignedShort();
	}

	public int getNameIndex() {
		return m_nNameIndex;
	}
	
	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeByte(7);
		a_pDataOutput.writeShort(m_nNameIndex);
	}
}
