/*
 * Decides equality and hash codes for values that may be Variants. Two Variants are equal when
 * their arrays match element by element, when both hold COM interfaces that ComLib.isEqualUnknown
 * reports as equal, or when both hold the same scalar type and value; non-Variants are equal only
 * when they are the same reference. valueHashCode adds up per-type contributions that follow the
 * same cases as the equality test.
 */
package com.quarilix.objects.com.ms;

import com.quarilix.objects.com.NdCOMSupportException;
import com.quarilix.objects.com.COMSupport;
import com.quarilix.util.NdValueComparator;
import com.quarilix.util.NdWrappedRuntimeException;
import com.ms.com.ComLib;
import com.ms.com.Variant;

/*
 *  A concrete scheme for comparing Variants for equality.
 *
 */

public class NdComVariantValueComparator implements NdValueComparator
{
  /**
   * Arrays must both be arrays of equal length with pairwise equal elements, compared recursively,
   * and an array never equals a scalar. Scalars compare on the low twelve type bits, e.g. vt
   * 0x4003 is treated as 3; differing types or a type the switch does not handle give false, so a
   * VT_I2 and a VT_I4 both holding 5 are unequal.
   */
  private boolean variantsEqual(Variant v1, Variant v2)
  {
    boolean equal = false;

    short vt1 = v1.getvt();
    short vt2 = v2.getvt();
    
    // Check for ARRAY (VT_ARRAY)
    if ((vt1 & 0x2000) == 0x2000)
    {
      // both must be arrays
      if ((vt2 & 0x2000) == 0x2000)
      {
        // get the arrays themselves
        Variant[] array1 = v1.toVariantArray();
        Variant[] array2 = v2.toVariantArray();

        // arrays must have same dimensions
        int length1 = array1.length;
        int length2 = array2.length;
        if (length1 == length2)
        { 
          boolean allElementsEqual = true;
          for (int i = 0; i < length1; i++)
          {
            // check equality of every element 
            if (!variantsEqual(array1[i], array2[i]))
            {
              allElementsEqual = false;
              break;
            }
          } 

          if (allElementsEqual == true)
          {
            equal = true;
          }
        }
      }
    }
    else
    {
      if ((vt2 & 0x2000) != 0x2000)
      {
        short type1 = (short) (vt1 & 0x0fff);
        short type2 = (short) (vt2 & 0x0fff);

        // 9 = VT_DISPATCH, 13 = VT_UNKNOWN
        if (((type1 == 9) ||
             (type1 == 13)) &&
            ((type2 == 9) ||
             (type2 == 13)))
        {
          // A dispatch and an unknown may equal each other, since both are extracted as objects
          // and passed to ComLib.isEqualUnknown regardless of which type each came from.
          Object unknown1;
          Object unknown2;
          if (type1 == 13)
            unknown1 = v1.toObject();
          else
            unknown1 = v1.toDispatch();
          if (type2 == 13)
            unknown2 = v2.toObject();
          else
            unknown2 = v2.toDispatch();
          equal = ComLib.isEqualUnknown(unknown1, unknown2);
        }
        else if (type1 == type2)
        {
          // do individual checks based on current type
          switch (type1)
          {
            case 0: // VT_EMPTY
              equal = true;
              break;
    
            case 1: // VT_NULL
              equal = true;
              break;
    
            case 3: // VT_I4
              if (v1.toInt() == v2.toInt())
              {
                equal = true;
              }
              break;
    
            case 19: // VT_UI4
              if (v1.toInt() == v2.toInt())
              {
                equal = true;
              }
              break;
    
            case 2: // VT_I2
              if (v1.toShort() == v2.toShort())
              {
                equal = true;
              }
              break;
    
            // Float, date and double use ==, so a NaN value never equals another Variant holding
            // NaN.
            case 4: // VT_R4
              if (v1.toFloat() == v2.toFloat())
              {
                equal = true;
              }
              break;
    
            case 7: // VT_DATE
              if (v1.toDate() == v2.toDate())
              {
                equal = true;
              }
              break;
    
            case 5: // VT_R8
              if (v1.toDouble() == v2.toDouble())
              {
                equal = true;
              }
              break;
    
            case 10: // VT_ERROR
              if (v1.toError() == v2.toError())
              {
                equal = true;
              }
              break;
    
            case 11: // VT_BOOL
              if (v1.toBoolean() == v2.toBoolean())
              {
                equal = true;
              }
              break;
    
            case 8: // VT_BSTR
              if (v1.toString().equals(v2.toString()))
              {
                equal = true;
              }
              break;
    
            // Currency and decimal both compare through toCurrency.
            case 6: // VT_CY
            case 14: // VT_DECIMAL
              if (v1.toCurrency() == v2.toCurrency())
              {
                equal = true;
              }
              break;
    
            case 17: // VT_UI1
              if (v1.toByte() == v2.toByte())
              {
                equal = true;
              }
              break;
          }
        }
      }
    }
    
    return equal;
  }


  public NdComVariantValueComparator()
  {
  }

  @Override
  public boolean areValuesEqual(Object v1, Object v2)
  {
    // trivial case: same object
    if (v1 == v2)
      return true;

    // nulls are only equal if same object
    if (v1 == null || v2 == null)
      return false;

    // if both are Variants, carry out sophisticated comparison
    if (v1 instanceof Variant && v2 instanceof Variant)
      return variantsEqual((Variant) v1, (Variant) v2);

    // finally, non-equal
    return false;
  }

  /**
   * An array adds its length plus each element's hash, e.g. an array of the I4 values 2 and 3
   * gives 2 + 2 + 3 = 7; types the switch does not handle, like VT_EMPTY, add 0.
   */
  @Override
  public int valueHashCode(Object o)
  {
    // anything but a Variant has its own hash code
    if (!(o instanceof Variant))
      return o.hashCode();

    // compute the sum of the hash codes of all elements
    int result = 0;
    Variant variant = (Variant) o;
    short vt = variant.getvt();
    if ((vt & 0x2000) == 0x2000)
    {
      Variant[] array = variant.toVariantArray();
      int arrayLength = array.length;
      result += arrayLength;
      for (int i = 0; i < arrayLength; i++)
      {
        result += valueHashCode(array[i]);
      }
    }
    else
    {
      short type = (short) (vt & 0x0fff);
      // 9 = VT_DISPATCH, 13 = VT_UNKNOWN
      if (type == 9 || 
          type == 13)
      {
        Object unknown;
        if (type == 13)
          unknown = variant.toObject();
        else
          unknown = variant.toDispatch();

        int[] hashCodeHolder = new int[1];
        boolean bind;
        try
        {
          // getUnknownHashCode fills the holder and returns whether it produced a code; when it
          // returns false the interface adds nothing, and a COM support failure surfaces as an
          // unchecked exception.
          bind = COMSupport.getUnknownHashCode(unknown, hashCodeHolder);
        }
        catch (NdCOMSupportException e)
        {
          throw new NdWrappedRuntimeException(e);
        }
        if (bind)
          result += hashCodeHolder[0];
      }
      else
      {
        // do checks based on current type
        switch (type)
        {
          case 0: // VT_EMPTY
            // 0
            break;
    
          case 1: // VT_NULL
            result++;
            break;
    
          case 3: // VT_I4
            result += variant.toInt();
            break;
    
          case 19: // VT_UI4
            result += variant.toInt();
            break;
    
          case 2: // VT_I2
            result += variant.toShort();
            break;
    
          case 4: // VT_R4
            // Real, date and currency values are truncated toward zero, e.g. 2.9 and 2.1 both add
            // 2, which still gives equal values equal hashes.
            result += (int) variant.toFloat();
            break;
    
          case 7: // VT_DATE
            result += (int) variant.toDate();
            break;
    
          case 5: // VT_R8
            result += (int) variant.toDouble();
            break;
    
          case 10: // VT_ERROR
            result += variant.toError();
            break;
    
          case 11: // VT_BOOL
            result += variant.toBoolean() ? 1 : 0;
            break;
    
          case 8: // VT_BSTR
            result += variant.toString().hashCode();
            break;
    
          case 6: // VT_CY
          case 14: // VT_DECIMAL
            result += (int) variant.toCurrency();
            break;
    
          case 17: // VT_UI1
            result += variant.toByte();
            break;
        }
      }
    }
    
    return result;
  }
}
