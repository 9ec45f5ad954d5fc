package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.ClassSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
* This class provides utility methods for serializing classes, objects and strings.
*/

public class SerializationHelper implements ErrorCodes, com.quarilix.objects.dotnet.ClassSerializer
{
	/**
	 * Lookup table from type name to Class for primitive types, void, the wrapper types and
	 * String; readBuiltinClass resolves only names found here, and writeClass2 refuses any
	 * primitive not found here.
	 */
	static private final Hashtable classesByName = new Hashtable(18);

	//the maximum string length that Java UTF-8 encoding/decoding can handle
	
	private static int maxStringLength = 65000;
	private static String charset = "UTF8";

	// Primitive and wrapper types that are resolved by name.
	
	static
	{
		
		classesByName.put(Boolean.TYPE.getName(), Boolean.TYPE);
		classesByName.put(Byte.TYPE.getName(), Byte.TYPE);
		classesByName.put(Character.TYPE.getName(), Character.TYPE);
		classesByName.put(Short.TYPE.getName(), Short.TYPE);
		classesByName.put(Integer.TYPE.getName(), Integer.TYPE);
		classesByName.put(Long.TYPE.getName(), Long.TYPE);
		classesByName.put(Float.TYPE.getName(), Float.TYPE);
		classesByName.put(Double.TYPE.getName(), Double.TYPE);
		classesByName.put(Void.TYPE.getName(), Void.TYPE);
		classesByName.put(Long.class.getName(), Long.class);
		classesByName.put(Double.class.getName(), Double.class);
		classesByName.put(Float.class.getName(), Float.class);
		classesByName.put(Integer.class.getName(), Integer.class);
		classesByName.put(Short.class.getName(), Short.class);
		classesByName.put(Byte.class.getName(), Byte.class);
		classesByName.put(Character.class.getName(), Character.class);
		classesByName.put(String.class.getName(), String.class);
		classesByName.put(Boolean.class.getName(), Boolean.class);
	}

	/**
	 * Returns false for a null name rather than passing null to the table, since Hashtable rejects
	 * null keys.
	 */
	static public boolean isKnownClassName(String name)
	{
		return (name == null)? false : 
			classesByName.containsKey(name);
	}

	
	/**
	 * Wire format: tag -1 for null with nothing after it; tag -5 then the name for a primitive;
	 * tag -3 then the name for any other class. readTaggedClass and readTaggedObject must decode
	 * the same tags.
	 */
	static public void writeClass2(ObjectOutputStream os, Class clazz)
		throws IOException
	{
		if (clazz != null)
		{
			if (clazz.isPrimitive())
			{
				// A primitive missing from the table could not be resolved on read, so it fails
				// here at write time instead of producing an unreadable stream.
				if (!classesByName.containsKey(clazz.getName()))
				{
					throw new NotSerializableException(clazz.getName());
				}
				os.writeInt(-5);
			}
			else
			{
				os.writeInt(-3);
			}
			NdDotNETLib.writeStringHelper(os, clazz.getName());
		}
		else
		{
			os.writeInt(-1);		
		}
	}

	/**
	 * Resolves a class by name through the stream's class loading context when the stream supplies
	 * one, otherwise through Class.forName.
	 */
	static public Class readNamedClass(ObjectInputStream is)
		throws IOException, ClassNotFoundException
	{
		String name = NdDotNETLib.readStringHelper(is);
		
		NdClassLoadingContext ctx = null;
		
		if (is instanceof NdClassLoadingContextProvider)
		{
			ctx = ((NdClassLoadingContextProvider)is).
				getClassLoadingContext();
		}

		Class clazz;
		
		if (ctx != null)
		{
			clazz = ctx.classForName(name);
		}
		else
		{
			clazz = Class.forName(name);
		}

		return clazz;
	}

	/**
	 * Resolves only names in the built-in table; any other name, even one of a loadable class,
	 * raises ClassNotFoundException.
	 */
	static public Class readBuiltinClass(ObjectInputStream is)
		throws IOException, ClassNotFoundException
	{
		String name = NdDotNETLib.readStringHelper(is);
		Class clazz = (Class)classesByName.get(name);
		if (clazz == null)
		{
			throw new ClassNotFoundException(name);
		}
		return clazz;
	}
	
	/**
	 * Reads the tag written by writeClass2. Tag -2 (a serialized object) is rejected here because
	 * only a Class may come back from this method.
	 */
	static public Class readTaggedClass(ObjectInputStream is)
		throws IOException, ClassNotFoundException
	{
		
		int tag = is.readInt();
		
		Class clazz;

		switch (tag)
		{
			case -5:

				clazz = readBuiltinClass(is);
				break;

			case -3:

				clazz = readNamedClass(is);
				break;
				
			case -1:

				clazz = null;
				break;

			default:

				throw new StreamCorruptedException(NdStrings.format1(
					"ReadClassInvalidNdJavaSerializationTag",Integer.toString(tag)));
		}
		
		return clazz;
	}

	/**
	 * Tags: -1 null, -5 or -3 a Class (written by writeClass2), -2 an object serialized through
	 * writeObjectHelper. A Class is never written as -2.
	 */
	static public void writeTaggedObject(ObjectOutputStream os, Object obj)
		throws IOException
	{
		if (obj == null)
		{
			os.writeInt(-1);
		}
		else if (obj instanceof Class)
		{
			writeClass2(os, (Class)obj);
		}
		else
		{
			//regular Java serialize

			os.writeInt(-2);

			NdDotNETLib.writeObjectHelper(os, obj);
		}
	}

	/**
	 * Reads what writeTaggedObject wrote; the tags must stay in step with it. An unknown tag
	 * raises StreamCorruptedException.
	 */
	static public Object readTaggedObject(ObjectInputStream is)
		throws IOException, ClassNotFoundException
	{
		int tag = is.readInt();

		Object obj;
		
		switch (tag)
		{
			case -5:

				obj = readBuiltinClass(is);
				break;

			case -3:

				obj = readNamedClass(is);
				break;

			case -2:

				obj = NdDotNETLib.readObjectHelper(is);
				break;

			case -1:

				obj = null;
				break;

			default:

				throw new StreamCorruptedException(NdStrings.format1(
					"UnknownNdJavaSerializationTag",Integer.toString(tag)));
		}
					
		return obj;
	}
	
	/**
	 * The stream is closed before toByteArray so any buffered data is flushed into the byte array.
	 */
	static public byte[] serializeToBytes(Object obj)
		throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		ObjectOutputStream os = NdDotNETLib.newJavaSerializationStream(baos);
			
		NdDotNETLib.writeObjectHelper(os, obj); 
		
		os.close();
			
		return baos.toByteArray();
	}
		
	static public Object deserializeFromBytes(byte[] bytes)
		throws OptionalDataException, ClassNotFoundException, InvalidClassException, 
			java.io.StreamCorruptedException, java.io.IOException
	{
		return deserializeWithContext(bytes, null);
	}

	/**
	 * ctx may be null, as deserializeFromBytes passes; it is handed to the deserialization stream
	 * for class resolution.
	 */
	static public Object deserializeWithContext(
		byte[] bytes, NdClassLoadingContext ctx)
		throws OptionalDataException, ClassNotFoundException, InvalidClassException, 
			java.io.StreamCorruptedException, java.io.IOException
	{
		InputStream is;
		
		// Some .NET environments require an input stream without mark support, so the bytes are
		// wrapped in a non-mark buffered stream there.
		if (NdDotNETLib.isDotNETSupportEnabled()
			&& NdDotNETLib.getEnvironmentSupport().requiresNonMarkStream())
		{
			is = new NdNonMarkBufferedInputStream(
				new ByteArrayInputStream(bytes));
		}
		else
		{
			is = new ByteArrayInputStream(bytes);
		}

		ObjectInputStream ois = NdDotNETLib.newJavaDeserializationStream(is, ctx);
	
		Object obj = NdDotNETLib.readObjectHelper(ois);
			
		ois.close();
		
		return obj;
	}

	/**
	 * Uses the object's public clone method when the object is Cloneable and one is found;
	 * otherwise clones through serialization. A null source gives null.
	 */
	static public Object deepClone(Object src)
		throws NdCloneException
	{
		Object dst; 
			
		if (src != null)
		{
			if (src instanceof Cloneable)
			{
				Class srcClass = src.getClass();

				//find the clone method and defer to it
					
				Method cloneMethod = null;
			
				try
				{
					// getMethod finds only public methods, so a class that does not expose clone
					// publicly falls through to NoSuchMethodException and then to serialization.
					cloneMethod = srcClass.getMethod("clone", null);

					//with .NET support enabled, only a public clone method is used

					if (cloneMethod != null
						&& NdDotNETLib.isDotNETSupportEnabled()
						&& !java.lang.reflect.Modifier.isPublic(
							cloneMethod.getModifiers()))
					{
						cloneMethod = null;
					}
				}
				catch (NoSuchMethodException e)
				{
				}
				catch (SecurityException e)
				{
					throw new NdCloneException(NdStrings.format1(
						"CannotAccessCloneMethodForClass", srcClass), e);
				}
					
				// A missing clone method, and a non-public one under .NET support, both lead here.
				if (cloneMethod == null)
				{
					//fallback to standard Java mechanism
					
					dst = cloneViaSerialization(src);			
				}	
				else
				{
					try
					{
						dst = cloneMethod.invoke(src, null);
					}
					catch (IllegalAccessException e)
					{
						throw new NdCloneException(e);
					}
					catch (IllegalArgumentException e)
					{
						throw new NdCloneException(e);
					}
					catch (InvocationTargetException e)
					{
						throw new NdCloneException(e);
					}
					catch (SecurityException e)
					{
						throw new NdCloneException(e);
					}
				}
			}
			else
			{
				//fallback to standard Java mechanism
				
				dst = cloneViaSerialization(src);			
			}
		}
		else
		{
			dst = null;
		}

		return dst;
	}

	/**
	 * Strings are immutable, so the same instance is returned. The primitive test never succeeds
	 * for an object reference; boxed values are serialized like any other object.
	 */
	static public Object cloneViaSerialization(Object obj)
		throws NdCloneException
	{
		Object clonedObj;

		if (obj != null)
		{
			boolean shouldReturnSrcObjectDirectly = false;
			if (obj.getClass().isPrimitive()) 
				shouldReturnSrcObjectDirectly = true;
			else if (obj.getClass().equals(String.class)) 
				shouldReturnSrcObjectDirectly = true;

			if (shouldReturnSrcObjectDirectly)
			{
				clonedObj = obj; 
			}
			else
			{
				// Every failure is wrapped in NdCloneException, so callers see one exception type.
				try
				{
					byte[] bytes = serializeToBytes(obj);
					clonedObj = deserializeFromBytes(bytes);
				}
				catch (java.io.OptionalDataException e)
				{
					throw new NdCloneException(e);
				}
				catch (ClassNotFoundException e)
				{
					throw new NdCloneException(e);
				}
				catch (InvalidClassException e)
				{
					throw new NdCloneException(e);
				}
				catch (java.io.StreamCorruptedException e)
				{
					throw new NdCloneException(e);
				}
				catch (java.io.IOException e)
				{
					throw new NdCloneException(e);
				}
			}
		}
		else
		{
			clonedObj = null;
		}

		return clonedObj;
	}

	/**
	 * Writes the specified string to the specified <code>ObjectOutputStream</code>.
	 *
	 * @param os specified ObjectOutputStream
	 * @param value specified string
	 *
	 * @exception IOException if output stream error occurs
	 */
	public static void writeString(ObjectOutputStream os, String value)
		throws IOException
	{
		// Only when neither .NET support nor vendor type 1 applies is the string always written as
		// a plain string. Otherwise strings longer than maxStringLength are written as charset
		// bytes. The boolean flag written first tells readString which form follows.
		if (!NdDotNETLib.isDotNETSupportEnabled() 
				&& NdSystemProperties.getJavaVendorType() != 1)
		{
			os.writeBoolean(false);
			
			NdDotNETLib.writeStringHelper(os, value);
		}
		else
		{
			// The limit counts chars, not encoded bytes; for example 60000 chars that each take 2
			// bytes encode to 120000 bytes but still use the plain path.
			if (value.length() > maxStringLength)
			{
				os.writeBoolean(true);
	
				byte[] bytes = value.getBytes(charset);
	
				NdDotNETLib.writeObjectHelper(os, bytes);
			}
			else
			{
				os.writeBoolean(false);
				
				NdDotNETLib.writeStringHelper(os, value);
			}
		}
	}
	
	/**
	 * Reads a string from the specified <code>ObjectInputStream</code>.
	 *
	 * @param is specified ObjectInputStream
	 *
	 * @return String object
	 *
	 * @exception IOException if input stream error occurs
	 */
	public static String readString(ObjectInputStream is)
		throws IOException, ClassNotFoundException
	{
		String value;
			
		// The flag from writeString: true means a byte array in the charset follows, false means a
		// plain string.
		if (is.readBoolean())
		{	
			byte[] bytes = (byte[])NdDotNETLib.readObjectHelper(is);
			
			value = new String(bytes, charset);
		}
		else
		{
			value = NdDotNETLib.readStringHelper(is);
		}
		
		return value;
	}

	/**
	* Writes the Class instance to the specified 
	* <code>ObjectOutputStream</code> in a manner that 
	* allows for later deserialization in any environment.
	*
	* @param os specified ObjectOutputStream
	* @param clazz specified Class instance
	*
	* @exception IOException if output stream error occurs
	*/
	
	@Override
	public void writeClass(ObjectOutputStream os, Class clazz)
		throws IOException
	{
		writeClass2(os, clazz);
	}
	
	/**
	 * Writes the object to the specified 
	 * <code>ObjectOutputStream</code> in a manner that 
	 * allows for later deserialization in any environment.
	 *
	 * @param os specified ObjectOutputStream
	 * @param obj specified object
	 *
	 * @exception IOException if output stream error occurs
	 */
	@Override
	public void writeObject(ObjectOutputStream os, Object obj)
		throws IOException
	{
		writeTaggedObject(os, obj);
	}	
		
	/**
	 * Reads a Class instance from the specified 
	 * <code>ObjectInputStream</code>.
	 *
	 * @param is specified ObjectInputStream
	 *
	 * @return Class instance
	 *
	 * @exception IOException if input stream error occurs
	 */
	@Override
	public Class readClass(ObjectInputStream is)
		throws IOException, ClassNotFoundException
	{
		return readTaggedClass(is);
	}

	/**
	* Reads an object from the specified 
	* <code>ObjectInputStream</code>.
	*
	* @param is specified ObjectInputStream
	*
	* @return object instance
	*
	* @exception IOException if input stream error occurs
	*/
	@Override
	public Object readObject(ObjectInputStream is)
		throws IOException, ClassNotFoundException
	{
		return readTaggedObject(is);
	}
	
	/**
	 * Only the Serializable marker is checked; fields of the object may still fail to serialize.
	 */
	@Override
	public boolean isSerializable(Object obj)
	{
		return obj instanceof java.io.Serializable;
	}
}
