package com.quarilix.objects.dotnet;

/**
 * BinaryFunction interface.
 *
 * Models a function of two operands.
 */
public interface BinaryFunction {

    /**
     * Compute this function on the given input.
     *
     * @param o1 the first operand of this function.
     * @param o2 the second operand of this function.
     */
    Object apply(Object o1, Object o2);
}
