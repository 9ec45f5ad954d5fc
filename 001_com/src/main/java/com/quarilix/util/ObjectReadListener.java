package com.quarilix.util;

import java.util.EventListener;

/**
 * Listener to notify of an object being read.
 */
public interface ObjectReadListener extends EventListener {

    /** The name of the property to attach a listener to the reader. */
    String READER_LISTENER_NAME = "NdObjectReaderL";

    /**
     * The callback to be invoked as the object reading operation starts.
     *
     * @param event The reader event describing this operation
     */
    void onRead(ReaderEvent event);
}
