/*
 * Adapts a COM IEnumVariant to an Enumeration by pulling one Variant at a time with Next and
 * holding it in cachedElement, so hasMoreElements can look ahead and nextElement then hands over
 * that same element. hasMore starts true and turns false for good once the COM enumerator reports
 * its end. close drops the enumerator and clears any element still held.
 */
package com.quarilix.objects.com.ms;

import com.quarilix.objects.com.CloseableEnumeration;
import com.quarilix.util.NdWrappedRuntimeException;
import com.ms.com.ComFailException;
import com.ms.com.ComSuccessException;
import com.ms.com.IEnumVariant;
import com.ms.com.Variant;

import java.util.NoSuchElementException;

/*
 *  A wrapper which gives a COM VariantEnum object an Enumeration interface
 *
 */
public class NdEnumerationViewOfIEnumVariant implements CloseableEnumeration
{
  private IEnumVariant comEnum;

  private Object cachedElement;
  private boolean hasMore;

  /**
   * Returns the waiting element if one is cached, otherwise fetches one; a null result, a VT_EMPTY
   * variant or a ComSuccessException all mark the end, so an empty element inside the sequence
   * also ends it. COM failures are rethrown wrapped.
   */
  private Object fetchNext()
  {
    Object element;

    // enumerate next element and cache it
    if (cachedElement != null)
      element = cachedElement;
    else
    {
      // retrieve the next element
      Variant[] retrievedElem = new Variant[1];
      try
      {
        comEnum.Next(1, retrievedElem, null);
        if (retrievedElem[0] == null)
        {
          element = null;
          hasMore = false;
        }
        else if (retrievedElem[0].getvt() == 0) // VT_EMPTY
        {
          element = null;
          hasMore = false;
        }
        else
        {
          element = retrievedElem[0];
        }
      }
      catch (ComFailException e)
      {
        throw new NdWrappedRuntimeException(e);
      }
      catch (ComSuccessException e)
      {
        element = null;
        hasMore = false;
      }

      cachedElement = element;
    }

    return element;
  }

  public NdEnumerationViewOfIEnumVariant(IEnumVariant iEnumVar)
  {
    comEnum = iEnumVar;
    hasMore = true;
  }

  // Enumeration

  @Override
  public boolean hasMoreElements()
  {
    if (hasMore)
    {
      fetchNext();
    }

    return hasMore;
  }

  @Override
  public Object nextElement()
  {
    if (hasMore)
    {
      Object element = fetchNext();

      // Clearing the cache hands the element to the caller and lets the next call fetch a new one.
      cachedElement = null;

      if (!hasMore)
        throw new NoSuchElementException(
            NdStrings.getString("NoMoreElementsInCOMEnumeration"));

      return element;
    }
    else
    {
      throw new NoSuchElementException(
          NdStrings.getString("NoMoreElementsInCOMEnumeration"));
    }
  }


  // ----------- CloseableEnumeration

  @Override
  public void close()
  {
    comEnum = null;

    // Only an element fetched but not yet returned is cleared, since returned elements belong to
    // the caller.
    if (cachedElement != null)
    {
      ((Variant) cachedElement).VariantClear();

      cachedElement = null;
    }
  }
}
