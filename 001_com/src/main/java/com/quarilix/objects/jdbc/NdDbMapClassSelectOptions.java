/*
 * Mutable holder that pairs a select prefix string with an NdKeyedCollection kept as a properties
 * filter for map-class selection.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.objects.java.NdKeyedCollection;

//--------------------------------------------------------------------------------
// NdDbMapClassSelectOptions:
//   Holds a select prefix and a properties filter for map class selection
//--------------------------------------------------------------------------------

public class NdDbMapClassSelectOptions
{
  private String selectPrefix = null;
  /**
   * Both fields start null, and the setters store the given reference, null included, without
   * copying it.
   */
  private NdKeyedCollection propertiesFilter = null;
  
  public String getSelectPrefix()
  {
    return selectPrefix;
  }
  public void setSelectPrefix(String value)
  {
    selectPrefix = value;
  }
  
  public NdKeyedCollection getPropertiesFilter()
  {
    return propertiesFilter;
  }  
  public void setPropertiesFilter(NdKeyedCollection value)
  {
    propertiesFilter = value;
  }   
}
