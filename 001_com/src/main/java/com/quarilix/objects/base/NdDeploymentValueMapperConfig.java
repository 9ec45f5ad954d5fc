package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.Serializable;

/**
 * This is the config that is used to configure the deployment value mapper.
 *
 * @see NdDeploymentValueMapper
 */
public class NdDeploymentValueMapperConfig
    implements Serializable
{
    /**
     * All four flags are independent and can be changed after construction, so a config shared
     * between mappers sees later updates.
     */
    private boolean useNativeTypesForCalendarValues;
    private boolean useNativeTypesForMoneyValues;
    private boolean useNativeTypesForPrimitiveValues;
    private boolean useNativeTypesForArrayAndAssociation;

    /**
     * Constructs the config using the default value for including native
     * type for various object types.
     */
    public NdDeploymentValueMapperConfig()
    {
        // By default every flag follows whether .NET support is enabled at construction time;
        // later changes to that setting do not update an existing config.
        this(NdDotNETLib.isDotNETSupportEnabled(),
            NdDotNETLib.isDotNETSupportEnabled(),
            NdDotNETLib.isDotNETSupportEnabled(),
            NdDotNETLib.isDotNETSupportEnabled());
    }

    /**
     * Constructs the config using the value mapping values passed in.
     */
    public NdDeploymentValueMapperConfig(boolean useNativeTypesForCalendarValues,
                                         boolean useNativeTypesForMoneyValues,
                                         boolean useNativeTypesForPrimitiveValues,
                                         boolean useNativeTypesForArrayAndAssociation)
    {
        // Argument order matters: calendar, money, primitive, then array and association; swapping
        // two booleans compiles silently.
        this.useNativeTypesForCalendarValues = useNativeTypesForCalendarValues;
        this.useNativeTypesForMoneyValues = useNativeTypesForMoneyValues;
        this.useNativeTypesForPrimitiveValues = useNativeTypesForPrimitiveValues;
        this.useNativeTypesForArrayAndAssociation = useNativeTypesForArrayAndAssociation;
    }

    /**
     * Gets the "use native types" flag for calendar values. If the flag is true, it indicates
     * that native types should be used for the following calendar values: date, datetime,
     * hiresdatetime, millisecond.
     *
     * @return the flag for calendar values
     */
    public boolean getUseNativeTypesForCalendarValues()
    {
        return useNativeTypesForCalendarValues;
    }

    /**
     *
     * Sets the "use native types" flag for calendar values. If the flag is true, it indicates
     * that native types should be used for the following calendar values: date, datetime,
     * hiresdatetime, millisecond.
     *
     * @param flag the flag for calendar values
     */
    public void setUseNativeTypesForCalendarValues(boolean flag)
    {
        this.useNativeTypesForCalendarValues = flag;
    }

    /**
     * Gets the "use native types" flag for money values. If the flag is true, it indicates
     * that native types should be used for money values,
     *
     * @return the flag for money values
     */
    public boolean getUseNativeTypesForMoneyValues()
    {
        return useNativeTypesForMoneyValues;
    }

    /**
     * Sets the "use native types" flag for money values. If the flag is true, it indicates
     * that native types should be used for money values,
     *
     * @param flag the flag for money values
     */
    public void setUseNativeTypesForMoneyValues(boolean flag)
    {
        useNativeTypesForMoneyValues = flag;
    }

    /**
     * Gets the "use native types" flag for primitive values. If the flag is true, it indicates
     * that native types should be used for primitive values,
     *
     * @return the flag for primitive values
     */
    public boolean getUseNativeTypesForPrimitiveValues()
    {
        return useNativeTypesForPrimitiveValues;
    }

    /**
     * Sets the "use native types" flag for primitives values. If the flag is true, it indicates
     * that native types should be used for primitives values,
     *
     * @param flag the flag for primitives
     */
    public void setUseNativeTypesForPrimitiveValues(boolean flag)
    {
        useNativeTypesForPrimitiveValues = flag;
    }

     /**
     * Gets the "use native types" flag for array and association values. If the flag is true,
     * it indicates that native types should be used for array and association values,
     *
     * @return the flag for array and association values
     */
    public boolean getUseNativeTypesForArrayAndAssociation()
    {
        return useNativeTypesForArrayAndAssociation;
    }

    /**
     * Sets the "use native types" flag for array and association values. If the flag is true,
     * it indicates that native types should be used for array and association values,
     *
     * @param flag the flag for array and association values
     */
    public void setUseNativeTypesForArrayAndAssociation(boolean flag)
    {
        useNativeTypesForArrayAndAssociation = flag;
    }
}
