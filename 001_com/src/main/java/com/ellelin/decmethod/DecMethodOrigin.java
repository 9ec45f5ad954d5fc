package com.ellelin.decmethod;

import java.util.Set;

/**
 * An abstraction of a decision method origin.
 *
 */
public interface DecMethodOrigin {

    /**
     * Gets the unordered collection of Attribute's.
     *
     */
    public Set getAttributes();

    /**
     * Gets the name of the project where this decisionmethod was served or was saved.
     *
     */
    public String getProjectName();

    /**
     * Gets the name of the server where this decisionmethod was served or was saved.
     *
     */
    public String getServerName();

    /**
     * Gets the name of the application where this decisionmethod was served or was saved.
     *
     */
    public String getApplicationName();

    /**
     * Gets the name of the user where this decisionmethod was served or was saved.
     *
     */
    public String getUserName();
}
