/*
 * Holds one message string, set by the package-private constructor and read through getMessage.
 */
package com.quarilix.objects.jdbc;

public class MessageHolder {

    private String message;

    MessageHolder(String messageIn) {
        super();

        message = messageIn;
    }

    public String getMessage() {
        return message;
    }

} /* end MessageHolder */
