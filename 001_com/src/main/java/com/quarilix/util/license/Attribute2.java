/*
 * Reads one attribute from a class-file stream and chooses its reader by the attribute's name,
 * looked up in the constant pool: ConstantValue and Code are parsed, anything else is kept as raw
 * bytes.
 */
package com.quarilix.util.license;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

abstract class Attribute2 extends AttributeInfo
{
	abstract void write(DataOutput a_pDataOutput) throws IOException;

	static Attribute2 readAttribute(DataInput a_pDataInput, NdClass a_pConstantPool) throws IOException
	{
		// This index is read once here and passed to each subclass, whose write method emits it
		// again ahead of its own fields.
		int nIndex = a_pDataInput.readUnsignedShort();

		String sName = ((ConstantUtf8)(a_pConstantPool.getConstantPool()[nIndex])).getValue();
		if (sName.equals("ConstantValue")) {
			return new ConstantValueAttribute(a_pDataInput, nIndex, a_pConstantPool);
		}
		else if (sName.equals("Code")) {
			return new CodeAttribute(a_pDataInput, nIndex, a_pConstantPool);
		}
		else {
			return new UnknownAttribute(a_pDataInput, nIndex);
		}
	}
}
