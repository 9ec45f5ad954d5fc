/*
 * Keeps any attribute that isn't parsed elsewhere as its name index, length and raw bytes, and
 * writes them back unchanged so the attribute passes through as read.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class UnknownAttribute extends Attribute2
{
	private int m_nNameIndex;
	private int m_nLength;
	private byte[] m_pInfo;

	UnknownAttribute(DataInput a_pDataInput, int a_nNameIndex) throws IOException
	{
		m_nNameIndex = a_nNameIndex;
		m_nLength = a_pDataInput.readInt();
		m_pInfo = new byte[m_nLength];
		a_pDataInput.readFully(m_pInfo);
	}

	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeShort(m_nNameIndex);
		a_pDataOutput.writeInt(m_nLength);
		a_pDataOutput.write(m_pInfo, 0, m_nLength);
	}
}
