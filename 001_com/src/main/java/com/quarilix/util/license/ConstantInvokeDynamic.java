/*
 * Holds an invokedynamic constant as two unsigned-short indexes, a bootstrap-method attribute
 * index and a name-and-type index; write emits tag 18 first because readEntries consumes the tag
 * beforehand.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ConstantInvokeDynamic extends ConstantPoolEntry
{
	private int m_nBootstrapMethodAttrIndex;
	private int m_nNameAndTypeIndex;

	ConstantInvokeDynamic(DataInput a_pDataInput) throws IOException
	{
		m_nBootstrapMethodAttrIndex = a_pDataInput.readUnsignedShort();
		m_nNameAndTypeIndex = a_pDataInput.readUnsignedShort();
	}

	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeByte(18);
		a_pDataOutput.writeShort(m_nBootstrapMethodAttrIndex);
		a_pDataOutput.writeShort(m_nNameAndTypeIndex);
	}
	
}
