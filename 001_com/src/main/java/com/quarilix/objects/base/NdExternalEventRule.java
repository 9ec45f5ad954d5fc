package com.quarilix.objects.base;

/**
 * Represents an external event rule.
 */
public interface NdExternalEventRule
{
    /**
     * Internal Event Types.
     */
    int CREATED = 1;
    /**
     * These codes are what getEventType returns; they are separate constants, not bit flags.
     */
    int INITIALIZED = 2;
    int DELETED = 3;
    int OCCURS = 4;
    int CHANGED = 5;
    int NEEDED = 6;

    /**
     * Returns the name of the class.
     *
     * @return the name of the class
     */
    public String getClassName();

    /**
     * Returns the name of the property.
     *
     * @return the name of the property
     */
    public String getPropertyName();

    /**
     * Returns the string representation of the functional action description.
     *
     * @return the string representation of the functional action description
     */
    public String getFunctionalExecutionMode();

    /**
     * Returns the event type. Valid values are CREATED, INITIALIZED DELETED, OCCURS, CHANGED, NEEDED.
     *
     * @return the event type
     */
    public int getEventType();

}
