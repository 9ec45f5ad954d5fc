package com.quarilix.util;

import com.quarilix.objects.java.NdBeanInfo;

import java.beans.IntrospectionException;

/** ClassIntrospector provides API for retrieving BeanInfo for Java classes.
  * Also used by components for dynamic Java object creation and loading.
  */
public interface ClassIntrospector extends NdClassLoadingContext
{
  /**  Obtains the object scriptable fields for the given class using introspection.
    *  @param cls Callee class.
    *  @throws IntrospectionException if introspection fails for this class.
    */
  public NdBeanInfo getBeanInfo( Class cls)
    throws  IntrospectionException;
  /**  Obtains a Class for a base class of the given class to get BeanInfo with.
    *  @param cls Callee class.
    *  @return Base class for obtaining BeanInfo.
    */
  public Class getBaseClass( Class cls);
  /** Returns the class of the object being translated.
    * @param obj object being translated
    * @return Class corresponding to object.
    */
  public Class getObjectClass( Object obj);
  /** Returns the class of the element being translated.
    * @param obj element being translated
    * @return Class corresponding to element.
    */
  public Class getElementClass( Object obj);

  /** Returns the class of the object that is the root of the object tree being translated,
    * given the context object.
    * @param obj context object.
    * @return Class corresponding to  object that is the root of the object tree being translated
    */
  public Class getRootClass(Object obj);
   
}
