package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.Attribute;

import java.net.URI;

/**
 * A decision key is a variable object that can be used inside the method expressions. It has an attribute list,
 * and maintains two strings about the variable: name and long name.
 *
 */
public interface DecisionKey extends Variable {

    /**
     * Gets an attribute of this decision key by the key.
     *
     * @param key the key of the attribute object.
     * @return the attribute object requested.
     */
    Attribute getAttribute(String key);

    /**
     * Gets the variable of this decision key.
     *
     * @return the variable of this entry.
     */
    Variable getVariable();

    /**
     * Gets the long name of this decision key.
     *
     * @return the long name associated with this decision key.
     */
    String getLongName();

    /**
     * Gets the property URL of this decision key.
     *
     * @return the property URL associated with this decision key.
     */
    URI getPropertyURL();
}
