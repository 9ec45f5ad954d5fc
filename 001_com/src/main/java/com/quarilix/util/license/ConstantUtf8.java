/*
 * Holds a UTF-8 constant as a Java string and can replace it. It is read and written with readUTF
 * and writeUTF, which use the pool's length-prefixed modified UTF-8 layout.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantUtf8 extends ConstantPoolEntry
{
	private String m_sValue;

	ConstantUtf8(DataInput a_pDataInput) throws IOException
	{
		m_sValue = a_pDataInput.readUTF();
	}

	ConstantUtf8(String a_sValue)
	{
		m_sValue = a_sValue;
	}

	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeByte(1);
		a_pDataOutput.writeUTF(m_sValue);
	}

	String getValue()
	{
		return m_sValue;
	}

	void setValue(String a_sValue)
	{
		m_sValue = a_sValue;
	}
}
