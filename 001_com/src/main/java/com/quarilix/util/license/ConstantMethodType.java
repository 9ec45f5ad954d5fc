/*
 * Holds a method-type constant, which is only a descriptor index; write restores tag 16 because
 * readEntries reads the tag before this constructor runs.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ConstantMethodType extends ConstantPoolEntry
{
	private int m_nDescriptorIndex;

	ConstantMethodType(DataInput a_pDataInput) throws IOException
	{
		m_nDescriptorIndex = a_pDataInput.readUnsignedShort();
	}

	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeByte(16);
		a_pDataOutput.writeShort(m_nDescriptorIndex);
	}
}
