/*
 * Covers field, method and interface-method references, which share one layout of a class index
 * and a name-and-type index. The tag is stored so write can restore which of the three it was.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantMemberRef extends ConstantPoolEntry
{
	private int m_nTag;
	private int m_nClassIndex;
	private int m_nNameAndTypeIndex;

	ConstantMemberRef(DataInput a_pDataInput, int a_nTag) throws IOException
	{
		m_nTag = a_nTag;
		m_nClassIndex = a_pDataInput.readUnsignedShort();
		m_nNameAndTypeIndex = a_pDataInput.readUnsignedShort();
	}

	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeByte(m_nTag);
		a_pDataOutput.writeShort(m_nClassIndex);
		a_pDataOutput.writeShort(m_nNameAndTypeIndex);
	}
}
