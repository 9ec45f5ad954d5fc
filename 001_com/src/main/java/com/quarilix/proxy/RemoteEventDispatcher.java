/*
 * Event-dispatch base whose nested listener attaches a field marshaller to each remote event, then
 * hands the event on to the inherited delivery.
 */
package com.quarilix.proxy;

import java.util.EventObject;

public abstract class RemoteEventDispatcher extends KeyedListenerRegistry {

    public static abstract class RemoteSourceListener extends KeyedListenerRegistry.SourceListener {
        protected RemoteSourceListener(Object[] listenerArgs) {
            super(listenerArgs);
        }

        protected abstract NdFieldMarshaller getFieldMarshaller();

        @Override
        public void notifyDestEvent(EventObject o) {
            // The marshaller is set before the super call so that delivery sees it; events that
            // are not remote pass through unchanged.
            if (o instanceof NdRemoteEvent) {
                ((NdRemoteEvent) o).setMarshaller(getFieldMarshaller());
            }
            super.notifyDestEvent(o);
        }
    }
}
