/*
 * Holds an array of parameter values set from within the package; getValues returns that same
 * array, not a copy.
 */
package com.quarilix.objects.jdbc;

public class ParameterValues {

    private Object[] values = null;

    ParameterValues() {
        super();
    }

    void setValues(Object[] allValues) {
        values = allValues;
    }

    public Object[] getValues() {
        return values;
    }

    public Object getValue(int element) {
        return values[element];
    }

    public synchronized String toString() {
        String out;

        // Prints the count and then each value, so the values {1, "a"} give "(2) 1 a".
        out = "(" + values.length + ")";
        for (int i = 0; i < values.length; i++) {
            out = out + " " + values[i];
        }
        return out;
    }

} /* ends ParameterValues */
