/*
 * Holds four serializable flags that choose whether deployment value mapping uses native types for
 * calendar, money, primitive and array/association values. Each flag has a plain getter and
 * setter. The no-argument constructor sets all four from NdDotNETLib.isDotNETSupportEnabled(),
 * while the four-argument constructor takes them explicitly in calendar, money, primitive,
 * array/association order.
 */
package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.Serializable;

public class NdDeploymentValueMapperConfig 
    implements
        Serializable
{
    //Private data
    private boolean useNativeCalendarTypes;
    private boolean useNativeMoneyTypes;
    private boolean useNativePrimitiveTypes;
    private boolean useNativeArrayAndAssociationTypes;
    
    public NdDeploymentValueMapperConfig()
    {
        // Queries the .NET support switch once per flag, so the defaults follow that switch at
        // construction time. For example, with support disabled every getter returns false until a
        // setter changes it.
        this((NdDotNETLib.isDotNETSupportEnabled()), NdDotNETLib.isDotNETSupportEnabled(), 
             NdDotNETLib.isDotNETSupportEnabled(), NdDotNETLib.isDotNETSupportEnabled());
    }
    
    public NdDeploymentValueMapperConfig(
            boolean useNativeCalendar,
            boolean useNativeMoney,
            boolean useNativePrimitiveTypes,
            boolean useNativeArrayAndAssociation)
    {
        this.useNativeCalendarTypes = useNativeCalendar;
        this.useNativeMoneyTypes = useNativeMoney;
        this.useNativePrimitiveTypes = useNativePrimitiveTypes;
        this.useNativeArrayAndAssociationTypes = useNativeArrayAndAssociation;
    }
    
    public boolean getUseNativeTypesForCalendarValues()
    {
        return useNativeCalendarTypes;
    }
    
    public void setUseNativeTypesForCalendarValues(boolean value)
    {
        useNativeCalendarTypes = value;
    }
    
    public boolean getUseNativeTypesForMoneyValues()
    {
        return useNativeMoneyTypes;
    }
    
    public void setUseNativeTypesForMoneyValues(boolean value)
    {
        useNativeMoneyTypes = value;
    }
    
    public boolean getUseNativeTypesForPrimitiveValues()
    {
        return useNativePrimitiveTypes;
    }
    
    public void setUseNativeTypesForPrimitiveValues(boolean value)
    {
        useNativePrimitiveTypes = value;
    }
    
    public boolean getUseNativeTypesForArrayAndAssociation()
    {
        return useNativeArrayAndAssociationTypes;
    }
    
    public void setUseNativeTypesForArrayAndAssociation(boolean value)
    {
        useNativeArrayAndAssociationTypes = value;
    }
}
