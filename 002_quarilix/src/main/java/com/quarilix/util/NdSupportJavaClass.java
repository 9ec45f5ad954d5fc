package com.quarilix.util;

/**  Marker interface without members.
 */

public interface NdSupportJavaClass
{
}
