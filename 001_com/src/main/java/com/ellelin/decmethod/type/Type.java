package com.ellelin.decmethod.type;

/**
 * A type is an interface extended adaptively in differnent type language.
 */
public interface Type
{
    public String getName();

    public boolean isDefined();

    public boolean isVoid();

    public boolean isNull();

    /**
     * This is true only for a sort holding the SORT_SPECIAL bit.
     */
    public boolean isUnknown();

    public boolean isPrimitive();

    public boolean isEnumerated();

    public boolean isEnumeratedItem();

    public boolean isCategorical();

    public boolean isCategory();

    public boolean isAlphaNumeric();

    public boolean isClass();
}
