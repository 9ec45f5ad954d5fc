package com.ellelin.decmethod.type;

/**
 * Type names are unique within one context; the new-type methods throw TypeException on a name
 * that is already taken.
 */
public interface TypeContext
{
    /**
     * Return the primitive type that represents booleans.
     *
     * @return the primitive type representing booleans 
     */
    public BooleanType getBooleanType();
    /**
     * Return the primitive type that represents special object.
     *
     * @return the primitive type representing special object
     */
    public SpecialType getSpecialType();
    /**
     * Return the primitive type that represents voids.
     *
     * @return the primitive type representing voids
     */
    public VoidType getVoidType();
    /**
     * Return the primitive type that represents null.
     *
     * @return the primitive type representing null
     */
    public NullType getNullType();
    /**
     * Return the primitive type that represents integers.
     *
     * @return the primitive type representing integers
     */
    public IntegerType getIntegerType();
    /**
     * Return the primitive type that represents real numbers.
     *
     * @return the primitive type representing real numbers
     */
    public RealType getRealType();
    /**
     * Return the primitive type that represents strings.
     *
     * @return the primitive type representing strings
     */
    public StringType getStringType();

    /**
     * Return the primitive type that represents dates.
     *
     * @return the primitive type representing dates
     */
    public DateType getDateType();

    /**
     * Return the type with the specified name.
     *
     * @param name the name of the type
     * @return the type with the specified name
     */
    public Type getType(String name);

    /**
     * Create a new alpha numeric type with the specified name.
     *
     * @param name the name of the alpha numeric
     * @return a unique alpha numeric type with the specified identifier
     * @throws TypeException if <code>name</code> is not unique
     */
    public AlphaNumericType newAlphaNumericType(String name, String min, String max)
        throws TypeException;

    /**
     * The same as newEnumeratedType(name, true).
     */
    public EnumeratedType newEnumeratedType(String name)
	throws TypeException;

    public EnumeratedType newEnumeratedType(String name, boolean isDefined)
        throws TypeException;

    /**
     * Throws TypeException if the type already has an item with this name.
     */
    public EnumeratedItemType newEnumeratedItem(EnumeratedType type,
						String name, String label)
	throws TypeException;

    public EnumeratedItemType newEnumeratedItem(EnumeratedType type,
						String name, String label,
                        boolean isDefined)
        throws TypeException;

    /**
     * Create a new categorical type with the specified name.
     * 
     * @param name the name of the categorical type
     * @return the unique categorical type with the specified name
     * @throws TypeException if name is not unique
     */
    public CategoricalType newCategoricalType(String name)
        throws TypeException;
    
    /**
     * Create a new category in the specified categorical type.
     *
     * @param type the (categorical) type containing the category
     * @param name the name of the category
     * @param description the description of the category
     * @return a unique category with the specified identifier
     * @throws TypeException if <code>name</code> is not unique
     */
    public CategoryType newCategory(CategoricalType type, String name,
                                    String description)
        throws TypeException;

    /**
     * Create a new class type with the specified name.
     *
     * @param name the name of the class
     * @param isDefined true if the class is defined and complete
     * @return a unique class type with the specified identifier
     * @throws TypeException if <code>name</code> is not unique
     */
    public ClassType newClassType(String name, boolean isDefined)
	throws TypeException;

    /**
     * The same as newClassType(name, true).
     */
    public ClassType newClassType(String name)
        throws TypeException;

}
