/*
 * Base for every type. It holds an immutable name, a defined flag, the owning context and a sort
 * value, and answers each isX query by testing one bit of the sort. Each sort constant is a
 * distinct power of two, and every subclass passes exactly one of them. As a result, each type
 * answers true to at most one query.
 */
package com.ellelin.decmethod.type;

public abstract class TypeImpl implements Type
{
    protected static final int SORT_VOID = 1;
    protected static final int SORT_PRIMITIVE = 2;
    protected static final int SORT_NULL = 4;
    protected static final int SORT_SPECIAL = 8;
    protected static final int SORT_ENUMERATED = 16;
    protected static final int SORT_ENUMERATED_ITEM = 32;
    protected static final int SORT_CATEGORICAL = 64;
    protected static final int SORT_CATEGORICAL_ITEM = 128;
    protected static final int SORT_ALPHANUMERIC = 256;
    protected static final int SORT_CLASS = 512;

    private final String name;
    private final int sort;
    private final boolean defined;
    /**
     * Protected so that subclasses can build constants and items in the same context, as
     * IntegerTypeImpl and EnumeratedTypeImpl do.
     */
    protected final TypeContext _context;

    /**
     * Create a new type with the specified name and sort.
     *
     * @param name the name of the type
     * @param sort the sort flags of the type
     * @param isDefined true if the type is defined
     */
    protected TypeImpl(TypeContext context, int sort, String name, boolean isDefined)
    {
        this.name = name;
        this.sort = sort;
        this.defined = isDefined;
        this._context = context;
    }

    public String getName()
    {
        return name;
    }
    public boolean isDefined()
    {
        return defined;
    }
    public boolean isVoid()
    {
        return (sort & SORT_VOID) != 0;
    }
    public boolean isNull()
    {
        return (sort & SORT_NULL) != 0;
    }
    public boolean isUnknown()
    {
        // Tests the special bit. For example, sort 8 gives 8 & 8 = 8, which is true, while the
        // primitive sort 2 gives 2 & 8 = 0, which is false.
        return (sort & SORT_SPECIAL) != 0;
    }
    public boolean isPrimitive()
    {
        return (sort & SORT_PRIMITIVE) != 0;
    }
    public boolean isEnumerated()
    {
        // A categorical type has sort 64, and 64 & 16 = 0, so it answers false here even though it
        // extends EnumeratedTypeImpl.
        return (sort & SORT_ENUMERATED) != 0;
    }
    public boolean isEnumeratedItem()
    {
        return (sort & SORT_ENUMERATED_ITEM) != 0;
    }
    public boolean isCategorical()
    {
        return (sort & SORT_CATEGORICAL) != 0;
    }
    public boolean isCategory()
    {
        return (sort & SORT_CATEGORICAL_ITEM) != 0;
    }
    public boolean isAlphaNumeric()
    {
        return (sort & SORT_ALPHANUMERIC) != 0;
    }
    public boolean isClass()
    {
        return (sort & SORT_CLASS) != 0;
    }
}
