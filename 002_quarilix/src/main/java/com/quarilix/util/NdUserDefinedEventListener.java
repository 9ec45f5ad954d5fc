/*
 * Callback interface that receives NdUserDefinedEvent instances through its one method.
 */
package com.quarilix.util;

import java.util.EventListener;

public interface NdUserDefinedEventListener extends EventListener
{
    public void userDefinedEvent(NdUserDefinedEvent evt);
}
