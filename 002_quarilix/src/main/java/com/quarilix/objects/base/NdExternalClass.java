package com.quarilix.objects.base;

/**
 *
 * Interface to an external class.
 * <pre>
 * NdExternalClass
 *   +----- NdBoundExternalClass
 *   +----- NdDesignExternalClass
 * </pre>
 *
 * @see NdBoundExternalClass
 * @see NdDesignExternalClass
 */
public interface NdExternalClass
{
    //--Interface methods
    /**
     * Gets the name of this external class.
     *
     * @return the name of the class
     */
    public String getName();

    /**
     * Gets the internal implementation base-type of external objects of
     * this class.
     *
     * @return the implementation base-type
     */
    public NdExternalTypeDescriptor getImplementationClass();

    /**
     * Gets the superclass of this external class.
     *
     * @return the superclass
     */
    public NdExternalClass getSuperclass();

    /**
     * Gets the declared external methods of the class.
     *
     * @return the declared methods of the class
     */
    public NdExternalMethod[] getDeclaredMethods();

    /**
     * Gets all external methods of this class, including those inherited
     * from base classes.
     *
     * @return the declared methods including those inherited from a base class
     * @throws com.quarilix.objects.base.NdInconsistentMethodSignatureException 
     */
    public NdExternalMethod[] getAllDeclaredMethods() throws NdInconsistentMethodSignatureException;

    /**
     * Gets the declared external properties of the class.
     *
     * @return the declared property set for the class
     */
    public NdExternalProperty[] getDeclaredProperties();

    /**
     * Gets all external properties of this class, including those inherited
     * from base classes.
     *
     * @return the declared properties including those inherited from a base class
     * @throws com.quarilix.objects.base.NdInconsistentPropertySignatureException 
     */
    public NdExternalProperty[] getAllDeclaredProperties() throws NdInconsistentPropertySignatureException;
    
    /**
     * Gets the declared static external properties of the class.
     *
     * @return the declared static property set for the class
     */
    public NdExternalProperty[] getDeclaredStaticProperties();

    /**
     * Gets all static external properties of this class, including those
     * inherited from base classes.
     *
     * @return the declared static properties including those inherited from a base class
     * @throws com.quarilix.objects.base.NdInconsistentPropertySignatureException 
     */
    public NdExternalProperty[] getAllDeclaredStaticProperties() throws NdInconsistentPropertySignatureException;

    /**
     * Gets the value property declared by this external class.
     *
     * @return "value" property definition
     */
    public NdExternalValueProperty getDeclaredValueProperty();

    /**
     * Gets the value property of this class, including inherited definitions.
     *
     * @return "value" property
     * @throws com.quarilix.objects.base.NdInconsistentPropertySignatureException 
     */
    public NdExternalValueProperty getAllDeclaredValueProperties() throws NdInconsistentPropertySignatureException;
    
    /**
     * Gets a description of the external class.
     *
     * @return description of this external class.
     */
    public String getShortDescription();

    /**
     * Tests if the external class is intended for expert usage only.
     *
     * @return true iff this external class is intended for expert usage only.
     */
    public boolean isExpert();

    /**
     * Tests if the external class is hidden.
     *
     * @return true iff this external class is hidden
     */
    public boolean isHidden();
    
    /**
     * Gets any special warning message associated with this external class. 
     * 
     * @return the warning message for this class
     */
    public String getWarningMessage();

    /**
      * Tests if the external class is customizable.
      *
      * @return true iff the class is customizable
      */
    public boolean isCustomizable();
    
    /**
      * Tests if external objects of this class may be instantiated.
      *
      * @return true iff the class is instantiable
      */
    public boolean isInstantiable();

    /**
     * Finds the external method with the given name and arguments in this
     * class or a superclass.
     *
     * @param mapper external class mapper to use for name lookup
     * @param name name of method to find
     * @param argumentDescriptors argument array descriptors matching the required method
     *
     * @return the matching external method
     * @throws com.quarilix.objects.base.NdAmbiguousMethodException
     * @throws java.lang.NoSuchMethodException
     */
    public NdExternalMethod lookupMethod
        (
         NdExternalClassMapper mapper,
         String name,
         NdExternalTypeDescriptor[] argumentDescriptors
        ) throws NdAmbiguousMethodException, NoSuchMethodException;
    
    /**
     * Tests assignability between this external class and the argument class.
     *
     * @param otherClass external class to test assignability
     * @return true iff assignable
     */
    public boolean isAssignableFrom(NdExternalClass otherClass);
    
     /**
     * Finds the external property with the given name, declared or inherited.
     *
     * @param name name of property to find
     * 
     * @return the external property
     */
    public NdExternalProperty lookupProperty(String name);
    
    /**
     * Finds the external static property with the given name, declared or inherited.
     *
     * @param name name of property to find
     * 
     * @return the external static property
     */
    public NdExternalProperty lookupStaticProperty(String name);
    
    /**
     * Finds the external value property, declared or inherited.
     * 
     * @return the external value property
     */
    public NdExternalValueProperty lookupValueProperty();
    
    /**
     * Tests whether this type is an interface type.
     * 
     * @return true iff this type is an interface type
     */
    public boolean isInterface();
    
    /**
     * Returns all interface types directly implemented by this class or extended by this interface.
     * 
     * @return all interface types directly implemented by or extended by
     * this class
     */
    public NdExternalClass[] getDeclaredInterfaces();
    
    /**
     * Gets the runtime-bound version of this class.
     *
     * @throws NdObjectModelNotBoundException if the object model is not bound
     */
    public NdBoundExternalClass getRuntimeBinding() throws NdObjectModelNotBoundException;
}
