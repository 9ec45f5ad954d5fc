/*
 * Keeps a long or double constant as its raw eight bytes plus the tag it came with, so write
 * restores the entry without decoding the value.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantEightByte extends ConstantPoolEntry
{
	private int m_nTag;
	private byte[] m_pBytes;

	ConstantEightByte(DataInput a_pDataInput, int a_nTag) throws IOException
	{
		m_nTag = a_nTag;
		m_pBytes = new byte[8];
		a_pDataInput.readFully(m_pBytes);
	}

	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeByte(m_nTag);
		a_pDataOutput.write(m_pBytes, 0, 8);
	}
}
