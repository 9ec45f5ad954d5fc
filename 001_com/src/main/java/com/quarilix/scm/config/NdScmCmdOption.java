package com.quarilix.scm.config;

import java.io.Serializable;

/**
 * This class is used to represent a command option.
 */

public class NdScmCmdOption
    implements Serializable {


    private boolean valueRequired = false;
    private boolean valueOptional = false; // indicates whether this value is optional
    private boolean valueQuoteRequired = false; // indicates whether this value needs to be quoted
    private boolean required = false; // indicates whether this option is required
    /**
     * A solo option is meant to take no value, but buildCommandLine does not read this flag;
     * whether a value is appended depends only on valueRequired, valueOptional and value.
     */
    private boolean isSoloOption = false; // indicates option has no Value
    /**
     * buildCommandLine does not read this flag; spacing is set by switchValueSeparator.
     */
    private boolean allowSpaceFollowSwitch = false;
    private boolean mandatory = false;
    private String name;
    private String switchName;
    private String value;
    /**
     * Plain property with no logic here; it is set and read by other classes.
     */
    private String optionKey;

    // 1 stands for white space, 0 stands for no white space, 2 stands for no consideration, 3 stands for a new line.
    private int switchValueSeparator = 0;

    public final static int SWITCH_VALUE_SEPARATOR_NONE = 0;
    public final static int SWITCH_VALUE_SEPARATOR_SPACE = 1;
    public final static int SWITCH_VALUE_SEPARATOR_INDIFFERENT = 2;
    /**
     * With this separator the switch and the value become two separate command arguments.
     */
    public final static int SWITCH_VALUE_SEPARATOR_LINE = 3;

// CONSTRUCTORS
    public NdScmCmdOption () {
    }


    public NdScmCmdOption (String name) {
        this ();
        setName (name);
    }



// PROPERTY ACCESSING/MUTATING METHODS


    /**
  * Get the name of this option.
  *
  * @return    String     the name of the option
      */
    public String getName () {
        return name;
    }


    /**
  * Set the name of this option.
  *
  */
    public void setName (String name) {
        this.name = name;
    }


    public String getOptionKey () {
        return optionKey;
    }


    public void setOptionKey (String optionKey) {
        this.optionKey = optionKey;
    }



    /**
  * Get the command Switch it represents.
  *
  * @return    String     the Switch of the option  e.g. -m
      */
    public String getSwitch () {
        return switchName;
    }


    /**
  * Set the command Switch it represents.
  *
  */
    public void setSwitch (String switchName) {
        this.switchName = switchName;
    }



    /**
  * Get the value if applicable.
  *
  * @return    String     the  certain value set for this option
      */
    public String getValue () {
        return value;
    }


    /**
  * Set the certain value if applicable.
  *
  */
    public void setValue (String optionValue) {
        this.value = optionValue;
    }



    /**
  * Get the type of NdScmCmdOption it represents, true or false. If option is value mandatory that means
  *  this option once got selected by User Agent, a value must be set for this option.
  *
  * @return    boolean     true or false
      */
    public boolean getValueRequired () {
        return valueRequired;
    }


    /**
  * Set the type of NdScmCmdOption it represents, true or false. If option is value mandatory that means
  *  this option once got selected by User Agent, a value must be set for this option.
  *
  */
    public void setValueRequired (boolean valueRequired) {
        this.valueRequired = valueRequired;
    }



    /**
  * Get the type of NdScmCmdOption it represents, true or false. If option is value optional that means
  *  this option once got selected by User Agent, a value is not required, could be set by advance user.
  *
  * @return    boolean     true or false
      */
    public boolean getValueOptional () {
        return valueOptional;
    }


    /**
  * Set the type of NdScmCmdOption it represents, true or false. If option is value optional that means
  *  this option once got selected by User Agent, a value is not required, could be set by advance user.
  *
  */
    public void setValueOptional (boolean valueOptional) {
        this.valueOptional = valueOptional;
    }



    /**
  * Get the type of NdScmCmdOption it represents, true or false. If option is quoteRequired that means
  *  this wrap quotes around the option before appending it to the command string.
  *
  * @return    boolean     true or false
      */
    public boolean getValueQuoteRequired () {
        return valueQuoteRequired;
    }


    /**
  *  Set the type of NdScmCmdOption it represents, true or false. If option is quoteRequired that means
  *  this wrap quotes around the option before appending it to the command string.
  *
  */
    public void setValueQuoteRequired (boolean valueQuoteRequired) {
        this.valueQuoteRequired = valueQuoteRequired;
    }



    /**
  * Get the information about whether this option is required.
  *
  * @return    boolean     true or false
      */
    public boolean getRequired () {
        return required;
    }


    /**
  * Set whether or not is required.
  *
  */
    public void setRequired (boolean required) {
        this.required = required;
    }



    /**
  * Get the information about whether this option is a SoloOption.
  *
  * @return    boolean     true or false
      */
    public boolean getIsSoloOption () {
        return isSoloOption;
    }


    /**
  * Set the option being a solo one.
  *
  */
    public void setIsSoloOption (boolean isSoloOption) {
        this.isSoloOption = isSoloOption;
    }



    /**
  * Get the information about whether this option can be set via space.
  *
  * @return    boolean     true or false
      */
    public boolean getAllowSpaceFollowSwitch () {
        return allowSpaceFollowSwitch;
    }


    /**
  * Set how this option can be set.
  *
  */
    public void setAllowSpaceFollowSwitch (boolean allowSpaceFollowSwitch) {
        this.allowSpaceFollowSwitch = allowSpaceFollowSwitch;
    }



    /**
  * Get the information about whether this option is mandatory or not.
  *
  * @return    boolean     true or false
      */
    public boolean getMandatory () {
        return mandatory;
    }


    /**
  * Set the option to be mandatory or not.
  *
  */
    public void setMandatory (boolean mandatory) {
        this.mandatory = mandatory;
    }


    /**
  * Get the information about what separates the switch and value.
  *
  * @return    int     0, 1, 2 or 3
      */
    public int getSwitchValueSeparator () {
        return switchValueSeparator;
    }


    /**
  * Set swichValueSeparator to 0 if the option value is going to set directly after the switch with no space,
  * set swichValueSeperator to 1 if there need to be a white space between the switch and option Value,
  * set swichValueSeperator to 2 if the option value can either directly after the switch or with some space, or
  * set swichValueSeperator to 3 if the option value is a separate argument following the switch.
  *
  */
    public void setSwitchValueSeparator (int switchValueSeparator) {
        // No range check is made; an out-of-range value fails only later, when the command line is
        // built with a value.
        this.switchValueSeparator = switchValueSeparator;
    }

}
