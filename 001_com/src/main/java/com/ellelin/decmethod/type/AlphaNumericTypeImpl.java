/*
 * Builds an alphanumeric type with the alphanumeric sort. The min and max strings are turned into
 * two bound constants once, in the constructor, and each getter returns the same instance on every
 * call.
 */
package com.ellelin.decmethod.type;

import com.ellelin.decmethod.expression.AlphaNumericConstant;
import com.ellelin.decmethod.expression.AlphaNumericConstantImpl;

class AlphaNumericTypeImpl
    extends TypeImpl
    implements AlphaNumericType
{
    final AlphaNumericConstant domainMin;
    final AlphaNumericConstant domainMax;
    AlphaNumericTypeImpl(TypeContext context, String name,
                         String min, String max, boolean isDefined)
    {
        super(context, SORT_ALPHANUMERIC, name, isDefined);
        // Runs after super, so the name, sort and context are already set on the type handed to
        // each constant.
        domainMin = new AlphaNumericConstantImpl(context, this, min, null);
        domainMax = new AlphaNumericConstantImpl(context, this, max, null);
    }

    public AlphaNumericConstant getDomainMin()
    {
        return domainMin;
    }

    public AlphaNumericConstant getDomainMax()
    {
        return domainMax;
    }
}
