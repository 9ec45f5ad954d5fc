/*
 * Reads one member entry: access flags, name and descriptor indexes, then its attributes, each
 * parsed by Attribute2.readAttribute. Name and descriptor are looked up through the class's pool
 * on each call rather than cached, and findConstantValueIndex routes a new string value to the
 * member's ConstantValue attribute.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class MemberInfo extends ConstantPoolEntry
{
	private int m_nAccessFlags;
	private int m_nNameIndex;
	private int m_nDescriptorIndex;
	private Attribute2[] m_pAttributes;
	private NdClass m_pConstantPool;

	MemberInfo(DataInput a_pDataInput, NdClass a_pConstantPool) throws IOException
	{
		m_nAccessFlags = a_pDataInput.readUnsignedShort();
		m_nNameIndex = a_pDataInput.readUnsignedShort();
		m_nDescriptorIndex = a_pDataInput.readUnsignedShort();

		int nAttributesLen = a_pDataInput.readUnsignedShort();
		m_pAttributes = new Attribute2[nAttributesLen];
		for (int i = 0; i < m_pAttributes.length; i++) {
			m_pAttributes[i] = Attribute2.readAttribute(a_pDataInput, a_pConstantPool);
		}

		m_pConstantPool = a_pConstantPool;
	}

	void write(DataOutput a_pDataOutput) throws IOException
	{
		a_pDataOutput.writeShort(m_nAccessFlags);
		a_pDataOutput.writeShort(m_nNameIndex);
		a_pDataOutput.writeShort(m_nDescriptorIndex);
		// The count is taken from the array, so it always matches the number of attributes
		// written.
		a_pDataOutput.writeShort(m_pAttributes.length);
		for (int i = 0; i < m_pAttributes.length; i++) {
			m_pAttributes[i].write(a_pDataOutput);
		}
	}

	Attribute2[] getAttributes()
	{
		return m_pAttributes;
	}

	String getName()
	{
		return ((ConstantUtf8)(m_pConstantPool.getConstantPool()[m_nNameIndex])).getValue();
	}

	String getDescriptor()
	{
		return ((ConstantUtf8)(m_pConstantPool.getConstantPool()[m_nDescriptorIndex])).getValue();
	}

	/**
	 * Hands the value to the first ConstantValue attribute and returns its result: the new pool
	 * index, or -1 when the existing string was edited in place.
	 */
	int findConstantValueIndex(String a_sValue)
	{
		for (int i = 0; i < m_pAttributes.length; i++) {
			Attribute2 pAttribute = m_pAttributes[i];
			if (pAttribute instanceof ConstantValueAttribute) {
				return ((ConstantValueAttribute)pAttribute).addStringConstant(a_sValue);
			}
		}
		// Reached when none of the member's attributes is a ConstantValue attribute.
		throw new RuntimeException(NdStrings.format("MemberIsNotConstantValue", getName()));
	}
}
