/*
 * Holds one string value, set by the package-private constructor and read back through getValue.
 */
package com.quarilix.objects.jdbc;

public class NameHolder {

    private String value;

    NameHolder(String valueIn) {
        super();

        value = valueIn;
    }

    public String getValue() {
        return value;
    }

} /* end NameHolder */
