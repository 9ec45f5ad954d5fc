/*
 * Parses a Code attribute field by field in stream order and writes the same fields back in the
 * same order. Nested attributes are read through Attribute2.readAttribute against the same
 * constant pool and written by their own write methods.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class CodeAttribute extends Attribute2
{
	private int m_nNameIndex;
	private int m_nLength;
	private int m_nMaxStack;
	private int m_nMaxLocals;
	private int m_nCodeLength;
	private byte[] m_pCode;
	private int m_nExceptionTableLength;
	private int[] m_pExceptionTable;
	private int m_nAttributesCount;
	private Attribute2[] m_pAttributes;
	private NdClass m_pConstantPool;

	CodeAttribute(DataInput a_pDataInput, int a_nNameIndex, NdClass a_pConstantPool) throws IOException
	{
		m_nNameIndex = a_nNameIndex;

		// The attribute length is kept as read and written back as is; write never recomputes it
		// from the other fields.
		m_nLength = a_pDataInput.readInt();
		m_nMaxStack = a_pDataInput.readUnsignedShort();
		m_nMaxLocals = a_pDataInput.readUnsignedShort();
		m_nCodeLength = a_pDataInput.readInt();
		m_pCode = new byte[m_nCodeLength];
		a_pDataInput.readFully(m_pCode);
		m_nExceptionTableLength = a_pDataInput.readUnsignedShort();
		// Each exception-table entry is four unsigned shorts, stored flat: entry k occupies
		// indices 4k to 4k+3, so a table length of 2 gives an eight-slot array.
		m_pExceptionTable = new int[m_nExceptionTableLength * 4];
		int nLen = m_nExceptionTableLength * 4;
		for (int i = 0; i < nLen; i++) {
			m_pExceptionTable[i] = a_pDataInput.readUnsignedShort();
		}
		m_nAttributesCount = a_pDataInput.readUnsignedShort();
		m_pAttributes = new Attribute2[m_nAttributesCount];
		for (int i = 0; i < m_nAttributesCount; i++) {
			m_pAttributes[i] = Attribute2.readAttribute(a_pDataInput, a_pConstantPool);
		}

		m_pConstantPool = a_pConstantPool;
	}

	/**
	 * The name index goes first because Attribute2.readAttribute consumed it before calling the
	 * constructor. The rest mirrors the constructor's read order.
	 */
	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeShort(m_nNameIndex);

		a_pDataOutput.writeInt(m_nLength);
		a_pDataOutput.writeShort(m_nMaxStack);
		a_pDataOutput.writeShort(m_nMaxLocals);
		a_pDataOutput.writeInt(m_nCodeLength);
		a_pDataOutput.write(m_pCode, 0, m_nCodeLength);
		a_pDataOutput.writeShort(m_nExceptionTableLength);
		int nLen = m_nExceptionTableLength * 4;
		for (int i = 0; i < nLen; i++) {
			a_pDataOutput.writeShort(m_pExceptionTable[i]);
		}
		a_pDataOutput.writeShort(m_nAttributesCount);
		for (int i = 0; i < m_nAttributesCount; i++) {
			m_pAttributes[i].write(a_pDataOutput);
		}
	}

	/**
	 * Returns the internal array itself, so any change the caller makes to it shows up in the next
	 * write.
	 */
	byte[] getCode()
	{
		return m_pCode;
	}
}
