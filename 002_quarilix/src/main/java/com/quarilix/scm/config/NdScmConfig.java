/*
 * A named root configuration that holds the array of SCM commands and a config-wide quoting flag,
 * which NdScmCommand reads when it builds arguments. Both constructors set allowUnusedValues to
 * true. The no-arg constructor takes its name from the NdStrings key "DefaultScmName".
 */
package com.quarilix.scm.config;

import com.quarilix.dynobj.NdAbstractDynObjConfigurationItem;

public class NdScmConfig extends NdAbstractDynObjConfigurationItem
{
	public NdScmConfig()
	{
		this(NdStrings.getString("DefaultScmName"));
	}

	public NdScmConfig( String name )
	{
		setName(name);
		allowUnusedValues = true;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean getAllowUnusedValues()
	{
		return allowUnusedValues;
	}

	public void setAllowUnusedValues(boolean allowUnusedValues)
	{
		this.allowUnusedValues = allowUnusedValues;
	}


	public NdScmCommand getScmCommand( int index )
	{
		return scmCommands[index];
	}

	/**
	 * Writes into the existing array, so setScmCommand(NdScmCommand[]) must have supplied one that
	 * is large enough.
	 */
	public void setScmCommand( int index, NdScmCommand scmCommand )
	{
		this.scmCommands[index] = scmCommand;
	}

	public NdScmCommand[] getScmCommand()
	{
		return scmCommands;
	}

	public void setScmCommand( NdScmCommand[] scmCommands )
	{
		this.scmCommands = scmCommands;
	}

  public boolean getOptionQuoteRequired()
  {
      return optionQuoteRequired;
  }

  public void setOptionQuoteRequired(boolean optionQuoteRequired)
  {
      this.optionQuoteRequired = optionQuoteRequired;
  }

  /**
   * Same text as the property name NdScmConfigLoader looks up on the config object.
   */
  public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";

   private String name;

   //-- SCM_COMMAND
   private NdScmCommand[] scmCommands;

   private boolean allowUnusedValues;

   //--QUOTE_REQUIRED
   private boolean optionQuoteRequired = false;
}
