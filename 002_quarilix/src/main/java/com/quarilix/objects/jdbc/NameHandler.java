/*
 * Callback that receives one NamedString at a time.
 */
package com.quarilix.objects.jdbc;

public interface NameHandler {
    void handleName(NamedString name);
}
