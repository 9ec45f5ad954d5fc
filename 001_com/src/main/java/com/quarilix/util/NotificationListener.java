/*
 * Receives ObjectEvent notifications through one callback, as a standard event listener.
 */
package com.quarilix.util;

import java.util.EventListener;

public interface NotificationListener extends EventListener
{
  void onNotification(ObjectEvent e);
}
