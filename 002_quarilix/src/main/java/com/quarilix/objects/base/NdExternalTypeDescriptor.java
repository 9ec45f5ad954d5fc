package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.ObjectSerializationSupport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Description of external types.
 */
public abstract class NdExternalTypeDescriptor implements Serializable
{
   /**
    * These fields are transient because they are written and read by hand in writeObject and
    * readObject.
    */
   private transient Class javaClass;
   private transient Object nativeDescriptor;
   static final long serialVersionUID = -7708884636534675978L;
   
   /*
    * The transient fields are written and read explicitly through the serialization
    * support helper.
    */
   private void writeObject(ObjectOutputStream stream) throws IOException
   {
      // The default fields are written first; readObject has to read in exactly this order,
      // fields, then class, then descriptor.
      NdDotNETLib.defaultWriteObjectHelper(stream, this);
      final ObjectSerializationSupport javaSerializationSupport = NdDotNETLib.getJavaSerializationSupport();
      javaSerializationSupport.writeClass(stream, this.javaClass);
      javaSerializationSupport.writeObject(stream, this.nativeDescriptor);
   }
   
   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
   {
      // Must mirror writeObject step for step, or the stream falls out of alignment.
      NdDotNETLib.defaultReadObjectHelper(stream, this);
      final ObjectSerializationSupport javaSerializationSupport = NdDotNETLib.getJavaSerializationSupport();
      this.javaClass = javaSerializationSupport.readClass(stream);
      this.nativeDescriptor = javaSerializationSupport.readObject(stream);
   }

   /**
    * Provides a protected constructor for subclasses.
    * 
    * @param javaClass The class of the provider creating this type descriptor.
    * @param nativeDescriptor The object used by the provider to identify the type, returned by
    * getNativeTypeDescriptor.
    */
   protected NdExternalTypeDescriptor(Class javaClass, Object nativeDescriptor)
   {
      // Neither value may be null, since hashCode and equals dereference both.
      this.javaClass = javaClass;
      this.nativeDescriptor = nativeDescriptor;
   }

   /**
    * Returns an object representation of the native type suitable for generic storage and retrieval
    * in internal structures.
    */
   protected Object getNativeTypeDescriptor()
   {
      return this.nativeDescriptor;
   }
   
   /**
    * Returns the name of the provider that created this type descriptor.
    */
   protected String getClassProviderName()
   {
      return this.javaClass.getName();
   }
   
   /**
    * Returns a type name for display purposes, the string form of the native type descriptor.
    */
   protected String getTypeName()
   {
      return this.getNativeTypeDescriptor().toString();
   }
   
   /**
    * Returns a hashcode based on the provider class and the native type descriptor.
    * 
    * @return A hashcode suitable for indexing maps and sets.
    */
   public int hashCode()
   {
      // Halving each hash keeps the sum from overflowing. Equality needs the same provider class
      // as well as an equal native descriptor.
      return (this.javaClass.hashCode() / 2) + (this.nativeDescriptor.hashCode() / 2);
   }

   /**
    * Returns true if this object has the same provider class and native type descriptor as another
    * object.
    * 
    * @param o The other object.
    * @return True if this object and another object have the same type.
    */
   public boolean equals(Object o)
   {
      // The identity check skips the field comparisons when an object is compared with itself.
      if (o == this)
      	return true;
      
      boolean result = false;
      if (o != null && o instanceof NdExternalTypeDescriptor)
      {
         NdExternalTypeDescriptor other = (NdExternalTypeDescriptor) o;

         result = this.javaClass.equals(other.javaClass);
         if (result)
            result = this.nativeDescriptor.equals(other.nativeDescriptor);
      }

      return result;
   }
}
