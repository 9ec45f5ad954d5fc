package com.quarilix.util;

public interface NdStringResourceSerializable {
    /**
     * Separator between fields inside a resource property value.
     */
    String PROPERTY_FIELD_SEPARATOR = "|";
    
    /**
     * Returns the string used as the property value of this object's
     * resource strings.
     *
     * @return  the resource property value
     */
    String getResourcePropertyValue();
}
