package com.quarilix.objects.base;

import java.io.Serializable;

/**
 * A hashable class identifying a type conversion from one type to another,
 * suitable for use as a map key.
 */
public class NdExternalTypeConversionDescriptor implements Serializable
{
   /**
    * Both types are used by hashCode and equals, so a null source or destination makes either call
    * throw NullPointerException.
    */
   private NdExternalTypeDescriptor sourceType;
   private NdExternalTypeDescriptor destinationType;
   static final long serialVersionUID = -8383604943923499316L;

   /**
    * Constructs a new object denoting a type conversion from one type to another.
    * 
    * @param sourceType The type from which value instances are converted.
    * @param destinationType The destination type of converted values.
    */
   public NdExternalTypeConversionDescriptor(NdExternalTypeDescriptor sourceType,
      NdExternalTypeDescriptor destinationType)
   {
      this.sourceType = sourceType;
      this.destinationType = destinationType;
   }

   /**
    * Returns the source type from which values are converted.
    */
   public NdExternalTypeDescriptor getSourceType()
   {
      return this.sourceType;
   }

   /**
    * Returns the destination type to which values are converted.
    */
   public NdExternalTypeDescriptor getDestinationType()
   {
      return this.destinationType;
   }

   /** Returns a hashcode based on the source and destination types. */
   public int hashCode()
   {
      // Each half is taken before adding so the sum cannot overflow, and swapping source and
      // destination gives the same hash; equals still tells the two directions apart.
      return (this.sourceType.hashCode() / 2) + (this.destinationType.hashCode() / 2);
   }

   /**
    * Returns true if another object is a NdExternalTypeConversionDescriptor with the
    * same sourceType and destinationType, else false
    */
   public boolean equals(Object o)
   {
      boolean result = false;
      // The null test is redundant with instanceof but harmless.
      if (o != null && o instanceof NdExternalTypeConversionDescriptor)
      {
         NdExternalTypeConversionDescriptor other = (NdExternalTypeConversionDescriptor)o;

         result = this.sourceType.equals(other.sourceType);
         if (result)
            result = this.destinationType.equals(other.destinationType);
      }

      return result;
   }
}
