/*
 * Marks external classes that serve as business termsets; it declares no members of its own.
 */
package com.quarilix.objects.base;

public interface NdExternalBusinessTermset extends NdExternalClass
{

}
