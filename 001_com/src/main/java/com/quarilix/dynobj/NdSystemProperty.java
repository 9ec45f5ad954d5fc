/*
 * Holds a system property name and value as a configuration item; the no-argument constructor
 * leaves both null until the setters fill them.
 */
package com.quarilix.dynobj;

/**
 * Configuration item holding a system property name and value.
 */
public final class NdSystemProperty extends NdAbstractDynObjConfigurationItem {

  private String propertyName;
  private String propertyValue;

  public NdSystemProperty() {}

  /**
   * Stores both strings as given, with no check for null or empty values.
   */
  public NdSystemProperty(String propertyName, String propertyValue) {
    this.propertyName = propertyName;
    this.propertyValue = propertyValue;
  }

  public String getName() { return propertyName; }
  public void setName(String name) { propertyName = name; }

  public String getValue() { return propertyValue; }
  public void setValue(String value) { propertyValue = value; }

}
