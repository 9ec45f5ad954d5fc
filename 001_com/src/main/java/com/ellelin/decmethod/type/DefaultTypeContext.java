/*
 * Keeps a registry of types keyed by name, seeded in the constructor with seven predefined types:
 * void, boolean, integer, real, null, special and string. Getters fetch the predefined types by
 * the name constants of their implementing classes and cast the result. Each new...Type factory
 * rejects a name already in the registry, then builds and registers the type. Enumerated items and
 * categories are not registered here; they live inside their owning type, which is checked for a
 * duplicate name first. No date type is seeded, and getDateType returns null.
 */
package com.ellelin.decmethod.type;

import java.util.HashMap;
import java.util.Map;

public class DefaultTypeContext implements TypeContext
{
    private Map types = new HashMap();

    /**
     * Overwrites any entry with the same name, so every factory checks containsKey before calling
     * this. The constructor relies on the seven built-in names being distinct.
     */
    private void registerType(Type type)
    {
        types.put(type.getName(), type);
    }

    public DefaultTypeContext()
    {
        // Each built-in type receives this context, so its domain constants and any items are
        // created against the same registry.
        registerType(new VoidTypeImpl(this, true));
        registerType(new BooleanTypeImpl(this, true));
        registerType(new IntegerTypeImpl(this, true));
        registerType(new RealTypeImpl(this, true));
        registerType(new NullTypeImpl(this, true));
        registerType(new SpecialTypeImpl(this, true));
        registerType(new StringTypeImpl(this, true));
    }

    public BooleanType getBooleanType()
    {
        // The factories reject taken names, so the seeded entry under this key cannot be replaced
        // by a user type.
        return (BooleanType) types.get(BooleanTypeImpl.booleanTypeName);
    }
    public DateType getDateType()
    {
        return null;
    }
    public SpecialType getSpecialType()
    {
        return (SpecialType) types.get(SpecialTypeImpl.specialTypeName);
    }
    public VoidType getVoidType()
    {
        return (VoidType) types.get(VoidTypeImpl.voidTypeName);
    }
    public NullType getNullType()
    {
        return (NullType) types.get(NullTypeImpl.nullTypeName);
    }
    public IntegerType getIntegerType()
    {
        return (IntegerType) types.get(IntegerTypeImpl.integerTypeName);
    }
    public RealType getRealType()
    {
        return (RealType) types.get(RealTypeImpl.realTypeName);
    }
    public StringType getStringType()
    {
        return (StringType) types.get(StringTypeImpl.stringTypeName);
    }
    public AlphaNumericType newAlphaNumericType(String name, String min, String max)
        throws TypeException
    {
        // For example, newAlphaNumericType("string", ...) throws, because the built-in string type
        // already holds that key.
        if (types.containsKey(name)) {
            throw new TypeException("DuplicateTypeException");
        }
        AlphaNumericTypeImpl type =
                new AlphaNumericTypeImpl(this, name, min, max, true);
        registerType(type);
        return type;
    }

    public EnumeratedType newEnumeratedType(String name, boolean isDefined)
        throws TypeException
    {
        if (types.containsKey(name)) {
            throw new TypeException("DuplicateTypeException");
        }
        EnumeratedTypeImpl type = new EnumeratedTypeImpl(this, name, isDefined);
        registerType(type);
        return type;
    }
    public EnumeratedType newEnumeratedType(String name)
        throws TypeException
    {
        return newEnumeratedType(name, true);
    }

    public EnumeratedItemType newEnumeratedItem(EnumeratedType type,
                                                String name, String description)
        throws TypeException
    {
        return newEnumeratedItem(type, name, description, true);
    }

    public EnumeratedItemType newEnumeratedItem(EnumeratedType type,
                                                String name, String description,
                                                boolean isDefined)
        throws TypeException
    {
        // Item names only need to be unique within one owning type, so two enumerated types may
        // each have an item of the same name.
        if (type.findItem(name) != null) {
            throw new TypeException("DuplicateEnumeratedItemException");
        }
        // The cast requires the EnumeratedTypeImpl from this package; any other implementation
        // throws ClassCastException. createItem dispatches dynamically, so a categorical type
        // passed here gets a CategoryTypeImpl.
        return ((EnumeratedTypeImpl) type).createItem(name, description, isDefined);
    }

    /**
     * Create a new class type with the specified name.
     *
     * @param name the name of the class
     * @param isDefined true if the class is defined and complete
     * @return a unique class type with the specified identifier
     * @throws TypeException if <code>name</code> is not unique
     */
    public ClassType newClassType(String name, boolean isDefined)
        throws TypeException
    {
        if (types.containsKey(name)) {
            throw new TypeException("DuplicateTypeException");
        }
        // Unlike categorical types, class types may be created with isDefined false.
        ClassTypeImpl type = new ClassTypeImpl(this, name, isDefined);
        registerType(type);
        return type;
    }

    public ClassType newClassType(String name)
        throws TypeException
    {
        return newClassType(name, true);
    }

    public CategoricalType newCategoricalType(String name)
        throws TypeException
    {
        if (types.containsKey(name)) {
            throw new TypeException("DuplicateTypeException");
        }
        // Categorical types are always created with isDefined true.
        CategoricalTypeImpl type = new CategoricalTypeImpl(this, name, true);
        registerType(type);
        return type;
    }

    public CategoryType newCategory(CategoricalType type, String name, String description)
        throws TypeException
    {
        if (type.findItem(name) != null) {
            throw new TypeException("DuplicateCategoryException");
        }
        // The new category's index is the current item count. For example, the third category
        // added gets index 2.
        return ((CategoricalTypeImpl) type).createItem(name, description, true);
    }

    public Type getType(String name)
    {
        // Returns null for an unregistered name. Items and categories are never found here,
        // because only top-level types are registered.
        return (Type) types.get(name);
    }
}
