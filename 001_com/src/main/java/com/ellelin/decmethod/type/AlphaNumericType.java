/*
 * Declares the constants that bound an alphanumeric type's domain.
 */
package com.ellelin.decmethod.type;

import com.ellelin.decmethod.expression.AlphaNumericConstant;

public interface AlphaNumericType extends Type {
    public AlphaNumericConstant getDomainMin();

    public AlphaNumericConstant getDomainMax();
}
