/*
 * Keeps a per-member override that decides whether a class member is mapped, and compares two
 * mappings by member name and override. Subclasses supply the member name and pass their own
 * default to applyMappingOption to get the final decision.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;

/**
 * <p>
 * Mapping of a class member with an option that overrides whether it is mapped:
 * 0 keeps the default, 1 maps the member, 2 excludes it.
 * </p>
 */
public abstract class ClassMemberMapping {
    private int classMemberMappingOption = 0;

    /**
     * Returns the default unchanged for option 0, true for 1 and false for 2; for example, a
     * default of false with option 1 gives true.
     */
    protected boolean applyMappingOption(boolean defaultOptionValue) {
        boolean mapped;

        mapped = defaultOptionValue;
        switch (classMemberMappingOption) {
        case 0:
            break;
        case 1:
            mapped = true;
            break;
        case 2:
            mapped = false;
            break;
        default:
            throw new IllegalArgumentException(NdStrings.formatWith1(
                    "UnsupportedClassMemberMappingOption", Integer
                            .toString(classMemberMappingOption)));
        }
        return mapped;
    }

    /**
     * Rejects any value outside 0 to 2 before storing it, so the field only ever holds one of the
     * three options.
     */
    public void setClassMemberMappingOption(int option) {
        switch (option) {
        case 0:
        case 1:
        case 2:
            classMemberMappingOption = option;
            break;
        default:
            throw new IllegalArgumentException(NdStrings.formatWith1(
                    "UnsupportedClassMemberMappingOption", Integer
                            .toString(option)));
        }
    }

    public int getClassMemberMappingOption() {
        return classMemberMappingOption;
    }

    public abstract String getMemberName();

    /**
     * Two mappings match when they are the same object, or when their member names are equal by
     * areEqual and their options are the same number; null never matches.
     */
    public boolean isSameMapping(ClassMemberMapping otherMapping) {
        boolean isSame;

        if (otherMapping == null) {
            isSame = false;
        } else if (otherMapping == this) {
            isSame = true;
        } else {
            isSame = NdBaseObject.areEqual(getMemberName(), otherMapping
                    .getMemberName());
            if (isSame) {
                isSame = classMemberMappingOption == otherMapping.classMemberMappingOption;
            }
        }
        return isSame;
    }
}
