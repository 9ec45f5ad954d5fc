package com.quarilix.plugin;

/**
* The context handed to each plugin when the plugin manager initializes it.
*/

public interface NdPluginContext
{
}
