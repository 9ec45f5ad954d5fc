package com.quarilix.util;

/**
 * NdLogicQueriesSupportUtil provides a Java utility method
 * for checking whether logic queries support is available.
 */
public class NdLogicQueriesSupportUtil
{

public static boolean isLogicQueriesSupportAvailable()
{
	return NdSystemProperties.isLogicQueriesEnabled();
}
}
