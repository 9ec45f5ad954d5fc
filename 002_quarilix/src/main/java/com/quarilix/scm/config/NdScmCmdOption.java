/*
 * A serializable bean for one command-line option of an SCM command. It holds the switch text, an
 * optional value and the flags that NdScmCommand.buildArguments reads when it turns the option
 * into arguments. The setters do no checks. The separator is stored as an int code taken from the
 * constants declared near the end.
 */
package com.quarilix.scm.config;

import java.io.Serializable;

public class NdScmCmdOption implements Serializable
{
    /**
     * All flags start false and the separator starts at SWITCH_VALUE_SEPARATOR_NONE, so a new
     * option is left out of the argument list until required or mandatory is set.
     */
    public NdScmCmdOption()
        {

        }

    /**
     * Sets only the name. The switch, value and flags keep their defaults.
     */
    public NdScmCmdOption(String name)
    {
        this();
        setName(name);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getOptionKey() {
        return optionKey;
    }

    public void setOptionKey(String optionKey) {
        this.optionKey = optionKey;
    }

    public String getSwitch()
    {
        return switchText;
    }

    public void setSwitch(String switchText)
    {
        this.switchText = switchText;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public boolean getValueRequired()
    {
        return valueRequired;
    }

    public void setValueRequired(boolean valueRequired)
    {
        this.valueRequired = valueRequired;
    }

    public boolean getValueOptional() {
        return valueOptional;
    }

    public void setValueOptional(boolean valueOptional) {
        this.valueOptional = valueOptional;
    }

    public boolean getValueQuoteRequired()
    {
        return valueQuoteRequired;
    }

    public void setValueQuoteRequired(boolean valueQuoteRequired)
    {
        this.valueQuoteRequired = valueQuoteRequired;
    }

    /**
     * Either this flag or mandatory is enough for buildArguments to include the option. When both
     * are false the option is skipped, even if it has a value.
     */
    public boolean getRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public boolean getIsSoloOption()
    {
        return isSoloOption;
    }

    public void setIsSoloOption(boolean isSoloOption)
    {
        this.isSoloOption = isSoloOption;
    }

    public boolean getAllowSpaceFollowSwitch()
    {
        return allowSpaceFollowSwitch;
    }

    public void setAllowSpaceFollowSwitch(boolean allowSpaceFollowSwitch)
    {
        this.allowSpaceFollowSwitch = allowSpaceFollowSwitch;
    }

    public boolean getMandatory()
    {
        return mandatory;
    }

    public void setMandatory(boolean mandatory)
    {
        this.mandatory = mandatory;
    }

    /**
     * Returns one of the SWITCH_VALUE_SEPARATOR_* codes. The setter takes any int, and
     * buildArguments handles only these four.
     */
    public int getSwitchValueSeparator()
    {
        return switchValueSeparator;
    }

    public void setSwitchValueSeparator(int switchValueSeparator)
    {
        this.switchValueSeparator = switchValueSeparator;
    }

    private String name;
    /**
     * Emitted as given, with nothing added. It may be null, and then buildArguments uses the value
     * alone.
     */
    private String switchText;
    private String value;
    private String optionKey;
    private boolean valueRequired = false;
    private boolean valueOptional = false;
    /**
     * Wraps the value in double quotes only when the parent config's optionQuoteRequired is false,
     * so the value is never quoted twice.
     */
    private boolean valueQuoteRequired = false;
    private boolean required = false;
    private boolean isSoloOption = false;
    private boolean allowSpaceFollowSwitch = false;
    private boolean mandatory = false;

    /**
     * For switch "-m" and value "fix": NONE and INDIFFERENT give "-mfix", SPACE gives "-m fix",
     * and LINE gives the two arguments "-m" and "fix".
     */
    public static final int SWITCH_VALUE_SEPARATOR_NONE = 0;
    public static final int SWITCH_VALUE_SEPARATOR_SPACE = 1;
    public static final int SWITCH_VALUE_SEPARATOR_INDIFFERENT = 2;
    public static final int SWITCH_VALUE_SEPARATOR_LINE = 3;
    private int switchValueSeparator = SWITCH_VALUE_SEPARATOR_NONE;
}
