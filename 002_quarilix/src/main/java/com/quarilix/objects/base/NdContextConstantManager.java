package com.quarilix.objects.base;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdCurrency;
import com.quarilix.objects.java.NdCurrencyManager;

/**
 * Access interface for context data used by context constants.
 *
 */
public interface NdContextConstantManager
{
    /** Returns the current calendar */
    public NdCalendar getCalendar();

    /** Returns the current currency manager */
    public NdCurrencyManager getCurrencyManager();

    /** Returns the currency with the given code */
    public NdCurrency getCurrency(String isoCode);
}
