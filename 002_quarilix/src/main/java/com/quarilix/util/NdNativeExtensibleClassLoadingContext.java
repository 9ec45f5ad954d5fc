package com.quarilix.util;

/**
 * NdNativeExtensibleClassLoadingContext is a context
 * that exposes native-specific facilities to the loading
 * of classes; it extends NdClassLoadingContext without
 * adding any methods of its own.
 *
 * @see NdClassLoadingContext
 * @see NdExtensibleClassLoadingContext
 */

public interface NdNativeExtensibleClassLoadingContext
	extends
		NdClassLoadingContext
{
}
