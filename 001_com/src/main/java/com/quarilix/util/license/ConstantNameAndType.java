/*
 * Holds a name-and-type constant as two indexes, a name and a descriptor, that other entries refer
 * to by index; write puts back tag 12 and both indexes in read order.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantNameAndType extends ConstantPoolEntry
{
	private int m_nNameIndex;
	private int m_nDescriptorIndex;

	ConstantNameAndType(DataInput a_pDataInput) throws IOException
	{
		m_nNameIndex = a_pDataInput.readUnsignedShort();
		m_nDescriptorIndex = a_pDataInput.readUnsignedShort();
	}

	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeByte(12);
		a_pDataOutput.writeShort(m_nNameIndex);
		a_pDataOutput.writeShort(m_nDescriptorIndex);
	}
}
