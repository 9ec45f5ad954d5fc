package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a member of the external object model is asked for its runtime binding before it
 * has been bound to a runtime object model.
 */
public class NdObjectModelNotBoundException extends NdWrappedException
{
}
