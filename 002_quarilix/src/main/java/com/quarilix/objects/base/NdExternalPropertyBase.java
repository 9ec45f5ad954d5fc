package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Provides the methods of NdExternalProperty generally applicable to all external properties
 * and stubs allowing other classes to define properties minimally.
 */
public abstract class NdExternalPropertyBase implements NdExternalProperty, NdDesignExternalProperty
{
   /**
    * Helper class used to hashcode and compare pairs of read and write method
    * signatures.
    */
   private static class NativeSignatureKey
   {
      /** The native signature of the read method. */
      private Object readMethodDescriptor;
      /** The native signature of the write method. */
      private Object writeMethodDescriptor;

      /**
       * Constructs a new key used to hashcode and compare pairs of method
       * signatures.
       *
       * @param readMethod The read method or null for set-only properties.
       * @param writeMethod The write method or null for get-only properties
       * (never set-only properties).
       */
      public NativeSignatureKey(NdExternalMethod readMethod, NdExternalMethod writeMethod)
      {
         NdBaseObject.advAssert(readMethod != null || writeMethod != null);

         // currentMethod tracks which of the two lookups is running, so the catch block names the
         // method whose runtime binding is missing rather than always the read method.
         NdExternalMethod currentMethod = null;
         try
         {
            currentMethod = readMethod;
            if (readMethod != null)
               this.readMethodDescriptor = readMethod.getRuntimeBinding().getNativeSignatureDescriptor();
            
            currentMethod = writeMethod;
            if (writeMethod != null)
               this.writeMethodDescriptor = writeMethod.getRuntimeBinding().getNativeSignatureDescriptor();
         }
         catch (NdObjectModelNotBoundException e)
         {
            // Report the method whose runtime binding is missing.
            throw new NdWrappedRuntimeException(NdStrings.formatPair("NoRuntimeBindingForClassMethod",
               currentMethod.getName(), currentMethod.getDeclaringClass().getName()), e);
         }
      }

      /**
       * Returns a hashcode biased on the read method signature and secondarily
       * on the write method signature.
       */
      public int hashCode()
      {
         // use the read method signature first and combine it with the
         // write method signature, if any

         int hash = 0;
         // A set-only property leaves the read descriptor null and contributes 0, so the hash then
         // rests on the write signature alone.
         if (this.readMethodDescriptor != null)
            hash = this.readMethodDescriptor.hashCode();

         if (this.writeMethodDescriptor != null)
            hash = (hash / 2) + (writeMethodDescriptor.hashCode() / 2);

         return hash;
      }

      /**
       * Returns true if the other object has the same read and write
       * signatures as this object.
       *
       * @param o The other object.
       */
      public boolean equals(Object o)
      {
         boolean result = false;
         if (o instanceof NativeSignatureKey)
         {
            NativeSignatureKey other = (NativeSignatureKey)o;
            // Null descriptors compare equal to each other here, so two get-only keys match when
            // their read signatures match.
            result = NdBaseObject.areEqual(this.readMethodDescriptor, other.readMethodDescriptor);
            if (result)
               result = NdBaseObject.areEqual(this.writeMethodDescriptor, other.writeMethodDescriptor);
         }
         return result;
      }
   }
   
   /**
    * Returns an object representing the native signature of an external
    * property. This signature is suitable for bucketing properties by their
    * profile. The returned value is suitable for use as a hash set key or hash
    * map key.
    *
    * @param property The external property for which a signature is returned.
    * @return The object representing the profile of the external property.
    */
   public static Object getNativeSignatureDescriptor(NdExternalProperty property)
   {
      // Two properties with the same native read and write signatures give equal keys even when
      // their names or declaring classes differ.
      return new NativeSignatureKey(property.getReadMethod(), property.getWriteMethod());
   }
   
   /**
    * One shared empty array is returned to every caller; a zero-length array has no elements to
    * change, so sharing it is harmless.
    */
   private static final NdExternalPropertyConstraint[] noConstraints = new NdExternalPropertyConstraint[0];
   
   public NdExternalPropertyConstraint[] getPropertyConstraints()
   {
      return noConstraints;
   }
   
   public boolean isHidden()
   {
      return false;
   }
   
   public String getWarningMessage()
   {
      return "";
   }
   
   public boolean isFinal()
   {
      // A static property cannot be over-ridden.
      return this.isStatic();
   }
   
   public boolean isCacheable()
   {
      return true;
   }
   
   public boolean isObjectAssignmentByValue(Object obj)
   {
      return false;
   }

   public boolean isSetOperationProperty()
   {
      return false;
   }
   
   public abstract NdExternalMethod getWriteMethod();
   public abstract NdExternalMethod getReadMethod();
   public abstract NdExternalTypeDescriptor getPropertyType();
   public abstract boolean isBound();
   public abstract boolean isStatic();
   public abstract boolean isExpert();
   public abstract String getShortDescription();
   public abstract String getName();
   public abstract NdExternalClass getDeclaringClass();
   public abstract String getImplementationPropertyName();
}
