package com.quarilix.scm.config;

import com.quarilix.dynobj.NdAbstractDynObjConfigurationItem;

/**
 * This class represents all supported SCM commands. The commands defined for a specific SCM tool
 * are stored here. Includes all commands for a specific tool.
 */

public class NdScmConfig extends NdAbstractDynObjConfigurationItem {



    /**
     * Property name the loader looks for on the ScmConfig element of the XML.
     */
    public final static String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";

    /**
     * When true, buildCommandLine quotes each complete option and leaves values unquoted on their
     * own.
     */
    private boolean optionQuoteRequired = false; // indicates whether the whole option (all values) needs to be quoted
    private String name;

    // ALLOW_UNUSED_VALUES_PROPERTY_NAME
    private boolean allowUnusedValues;


    private NdScmCommand[] scmCommands;

//CONSTRUCTORS
    public NdScmConfig () {
        // The default name comes from the message resources of this package.
        this (NdStrings.getString ("DefaultScmName"));
    }



    public NdScmConfig (String name) {
        setName (name);
        // Defaults to true when constructed, while the loader sets its own flag to false unless
        // the XML says otherwise.
        allowUnusedValues = true;
    }



// PROPERTY ACCESSING/MUTATING METHODS


    /**
  * Get the name of the SCM , ie. ScmConfig name
  *
  * @return    String     the name of the Scm Object, e.g. CM
      */
    public String getName () {
        return name;
    }


    /**
  * Set the name of the SCM Object, in terms of ScmConfig Object.
  *
  */
    public void setName (String name) {
        this.name = name;
    }


    /**
     * Gets the flag that allows unused values when loading SCM objects.
     */
    public boolean getAllowUnusedValues () {
        return allowUnusedValues;
    }


    /**
     * Sets the flag that allows unused values when loading SCM objects.
     */
    public void setAllowUnusedValues (boolean allowUnusedValues) {
        this.allowUnusedValues = allowUnusedValues;
    }


    /**
  * Get a certain command if applicable.
  *
  * @return    NdScmCommand the command.
      */
    public NdScmCommand getScmCommand (int commandIndex) {
        // No bounds or null check; this needs setScmCommand(NdScmCommand[]) to have been called
        // first.
        return scmCommands[commandIndex];
    }


    /**
  * Set  command.
  *
  */
    public void setScmCommand (int idx, NdScmCommand scmCmd) {
        scmCommands[idx] = scmCmd;
    }



    /**
  * Get all commands.
  *
  * @return    NdScmCommand[] the commands.
      */
    public NdScmCommand[] getScmCommand () {
        return scmCommands;
    }


    /**
  * Set the command.
  *
  */
    public void setScmCommand (NdScmCommand[] scmCommands) {
        this.scmCommands = scmCommands;
    }



    /**
  * Get whether the entire option (switch and value) needs to be quoted before
  *  appending it to the command string.
  *
  * @return    boolean     true or false
      */
    public boolean getOptionQuoteRequired () {
        return optionQuoteRequired;
    }


    /**
  * Set whether the entire option (switch and value) needs to be quoted before
  *  appending it to the command string.
  *
  */
    public void setOptionQuoteRequired (boolean optionQuoteRequired) {
        this.optionQuoteRequired = optionQuoteRequired;
    }

}
