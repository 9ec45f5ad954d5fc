package com.quarilix.proxy;

import java.util.EventObject;

/**
 * <p/> The RemoteEventSource is an abstract class that
 * provides marshalling support for events when notifying.
 */
public abstract class RemoteEventSource extends KeyedListenerRegistry {

    public static abstract class RemoteSourceListener
            extends KeyedListenerRegistry.SourceListener {

        protected RemoteSourceListener(Object args[]) {
            super(args);
        }

        /**
         * Remote events get this listener's field marshaller before being passed on to the
         * destination.
         */
        public void notifyDestEvent(EventObject event) {
            if (event instanceof NdRemoteEvent) {
                ((NdRemoteEvent) event).setMarshaller(getFieldMarshaller());
            }
            super.notifyDestEvent(event);
        }

        /**
         * Returns the field marshaller used to marshall events.
         * @return the field marshaller used to marshall events.
         */
        protected abstract NdFieldMarshaller getFieldMarshaller();

    }
}
