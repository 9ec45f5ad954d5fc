/*
 * Reads and writes a ConstantValue attribute and can point it at a new string. addStringConstant
 * either appends a new UTF-8 and string pair to the shared pool or rewrites the existing string in
 * place.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class ConstantValueAttribute extends Attribute2
{
	private int m_nNameIndex;
	private int m_nLength;
	private int m_nValueIndex;
	private NdClass m_pConstantPool;

	ConstantValueAttribute(DataInput a_pDataInput, int a_nNameIndex, NdClass a_pConstantPool) throws IOException
	{
		/*      attribute_info

		ConstantValue_attribute {
			u2 attribute_name_index;
			u4 attribute_length;
			u2 constantvalue_index;
		}*/

		m_nNameIndex = a_nNameIndex;
		m_nLength = a_pDataInput.readInt();
		m_nValueIndex = a_pDataInput.readUnsignedShort();
		m_pConstantPool = a_pConstantPool;
	}

	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeShort(m_nNameIndex);
		a_pDataOutput.writeInt(m_nLength);
		a_pDataOutput.writeShort(m_nValueIndex);
	}

	int getValueIndex()
	{
		return m_nValueIndex;
	}

	int addStringConstant(String a_sVal)
	{
		int i = 0;
		ConstantPoolEntry[] pConstants = m_pConstantPool.getConstantPool();
		ConstantString pString = (ConstantString)pConstants[m_nValueIndex];
		// A current value of "uninitialized" gets fresh pool entries rather than an in-place edit,
		// which leaves the original UTF-8 entry unchanged.
		if (pString.getString().equals("uninitialized")) {
			ConstantPoolEntry[] pNewConstants = new ConstantPoolEntry[pConstants.length + 2];

			System.arraycopy(pConstants, 0, pNewConstants, 0, pConstants.length);

			ConstantUtf8 c = new ConstantUtf8(a_sVal);
			pNewConstants[pConstants.length] = c;

			// The UTF-8 entry goes at the old length and the string entry one past it: with 20
			// slots they land at 20 and 21, and the value index becomes 21.
			ConstantString s = new ConstantString(c, pConstants.length);
			pNewConstants[pConstants.length + 1] = s;

			m_nValueIndex = pConstants.length + 1;
			m_pConstantPool.setConstantPool(pNewConstants);
			i = 1;
		}
		else {
			pString.setString(a_sVal);
		}
		// Returns the new index only when entries were appended, and -1 when the existing string
		// was edited.
		return i != 0 ? m_nValueIndex : -1;
	}
}
