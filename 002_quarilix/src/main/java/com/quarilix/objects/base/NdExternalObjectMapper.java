package com.quarilix.objects.base;

/**
 * Maps native objects to external objects.
 */
public interface NdExternalObjectMapper
{
  //========================================================== Public Methods

  /**
   * Causes an external class to map a native object.
   * @param nativeTypeName the name of the native type to which to map.
   * @param nativeObject the native object to map.
   * @return the mapped external object.
   */
  public NdExternalObject mapInstance (String nativeTypeName, Object nativeObject);

  /**
   * Causes an external class to map a native object.
   * @param nativeObject the native object to map.
   * @return the mapped external object.
   */
  public NdExternalObject mapInstance (Object nativeObject);

  /**
   * Causes an external class to map a transient native object.
   * @param nativeTypeName the name of the native type to which to map.
   * @param nativeObject the native object to map.
   * @return the mapped external object.
   */
  public NdExternalObject mapTransientInstance (String nativeTypeName,
                                                Object nativeObject);


  /**
   * Transient mapping with no type name given.
   */
  public NdExternalObject mapTransientInstance (Object nativeObject);

  /**
   * Removes the mapping made for this native object.
   */
  public void unmapInstance (Object nativeObject);

  /**
   * Looks up the external object already mapped for the native object.
   */
  public NdExternalObject getExternalObject (Object nativeObject);
}
