/*
 * Holds a string constant as the index of its UTF-8 entry plus a link to that entry. The link is
 * set by resolve after the pool is read, or given directly when a new pair is built.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantString extends ConstantPoolEntry
{
	private int m_nStringIndex;
	private ConstantUtf8 m_pString;

	ConstantString(DataInput a_pDataInput) throws IOException
	{
		m_nStringIndex = a_pDataInput.readUnsignedShort();
	}

	ConstantString(ConstantUtf8 a_pUTF8, int a_nUTF8Index)
	{
		m_pString = a_pUTF8;
		m_nStringIndex = a_nUTF8Index;
	}

	void resolve(ConstantPoolEntry[] a_pConstantPool)
	{
		m_pString = (ConstantUtf8)a_pConstantPool[m_nStringIndex];
	}

	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeByte(8);
		a_pDataOutput.writeShort(m_nStringIndex);
	}

	String getString()
	{
		return m_pString.getValue();
	}

	/**
	 * Changes the linked UTF-8 entry in place, so any other entry using the same index sees the
	 * new text.
	 */
	void setString(String a_sVal)
	{
		m_pString.setValue(a_sVal);
	}
}
