package com.quarilix.proxy;

import java.util.EventObject;

public abstract class RemoteEventDispatcher extends EventDispatcher {

    /**
     * Listener that gives remote events a field marshaller before passing them on.
     */
    public static abstract class RemoteSourceListener extends EventDispatcher.SourceListener {
        protected RemoteSourceListener(Object[] listenerArgs) {
            super(listenerArgs);
        }

        protected abstract NdFieldMarshaller getFieldMarshaller();

        @Override
        public void notifyDestEvent(EventObject o) {
            // Only NdRemoteEvent carries a marshaller; other events are passed through untouched.
            if (o instanceof NdRemoteEvent) {
                ((NdRemoteEvent) o).setMarshaller(getFieldMarshaller());
            }
            super.notifyDestEvent(o);
        }
    }
}
