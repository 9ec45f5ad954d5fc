package com.quarilix.util;

import java.util.EventListener;

/**
 * Local listener to the NdObjectReader.
 *
 */
public interface ObjectReadListener extends EventListener {

    /**
     * Required listener callback used by the <code>NdObjectReader</code>.
     */
    void onObjectRead(ReaderEvent event);

    // Listener key
    public static final String LISTENER_KEY = "NdObjectReaderL";
}
