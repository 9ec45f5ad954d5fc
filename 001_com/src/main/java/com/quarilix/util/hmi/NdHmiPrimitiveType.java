/*
 * Wraps one primitive value as a boxed object, together with its primitive Class and a one-letter
 * type code. It converts the value to and from text made of that code followed by the value's
 * toString. The typed constructors set all three fields directly. The String constructor and
 * readExternal both go through parseValue, and writeExternal sends the serializeValue text, so
 * Java serialization uses the same form: an int 42 travels as "i42".
 */
package com.quarilix.util.hmi;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Class for serializing/deserializing HMI primitive object values.
 */
public class NdHmiPrimitiveType implements NdHmiSerializableType,
        Externalizable
{
    public static final Class CLASS = NdHmiPrimitiveType.class;

    private java.lang.Object _value;
    private java.lang.Class _type;
    /**
     * One of b, c, d, f, i, l or s; it becomes the first character of the serialized text and
     * selects the parse branch.
     */
    private char _typeCode;

    public NdHmiPrimitiveType(boolean b)
    {
        _value = new Boolean(b);
        _type = boolean.class;
        _typeCode = 'b';
    }

    public NdHmiPrimitiveType(char c)
    {
        _value = new Character(c);
        _type = char.class;
        _typeCode = 'c';
    }

    public NdHmiPrimitiveType(double d)
    {
        _value = new Double(d);
        _type = double.class;
        _typeCode = 'd';
    }

    public NdHmiPrimitiveType(float f)
    {
        _value = new Float(f);
        _type = float.class;
        _typeCode = 'f';
    }

    public NdHmiPrimitiveType(int i)
    {
        _value = new Integer(i);
        _type = int.class;
        _typeCode = 'i';
    }

    public NdHmiPrimitiveType(long l)
    {
        _value = new Long(l);
        _type = long.class;
        _typeCode = 'l';
    }

    public NdHmiPrimitiveType(short s)
    {
        _value = new Short(s);
        _type = short.class;
        _typeCode = 's';
    }

    public final java.lang.Object getValue()
    {
        return _value;
    }

    public final java.lang.Class getType()
    {
        return _type;
    }

    public NdHmiPrimitiveType(String str)
    {
        parseValue(str);
    }

    private void parseValue(String str)
    {
        // Splits "d2.5" into code 'd' and text "2.5", giving Double 2.5 and double.class. An empty
        // input string throws from charAt(0).
        _typeCode = str.charAt(0);
        String valString = str.substring(1);
        // Codes other than the seven listed set neither _value nor _type.
        switch (_typeCode)
        {
        case 'b':
            // Boolean(String) yields true only for "true", ignoring case; any other text yields
            // false instead of an error.
            _value = new Boolean(valString);
            _type = boolean.class;
            break;
        case 'c':
            // Keeps only the first character of the remainder; an empty remainder throws.
            _value = new Character(valString.charAt(0));
            _type = char.class;
            break;
        case 'd':
            _value = new Double(valString);
            _type = double.class;
            break;
        case 'f':
            _value = new Float(valString);
            _type = float.class;
            break;
        case 'i':
            // Malformed numeric text, such as "i4x", throws NumberFormatException.
            _value = new Integer(valString);
            _type = int.class;
            break;
        case 'l':
            _value = new Long(valString);
            _type = long.class;
            break;
        case 's':
            _value = new Short(valString);
            _type = short.class;
            break;
        }
    }

    public String serializeValue()
    {
        // The capacity of 10 only sizes the buffer at the start; longer values still fit.
        StringBuffer bf = new StringBuffer(10);
        bf.append(_typeCode);
        bf.append(_value.toString());
        return bf.toString();
    }

    /**
     * Externalizable requires a public no-argument constructor; readExternal then fills the
     * fields.
     */
    public NdHmiPrimitiveType()
    {}

    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException
    {
        // Expects the exact String that writeExternal wrote.
        parseValue((String) in.readObject());
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(serializeValue());
    }
}
