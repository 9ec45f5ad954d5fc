/*
 * Declares adding and removing EventHandler listeners for disposal notifications.
 */
package com.quarilix.util;

public interface NdNotifyingDisposable
{
	void addNdDisposableListener( EventHandler listener );

	void removeNdDisposableListener( EventHandler listener );
}
