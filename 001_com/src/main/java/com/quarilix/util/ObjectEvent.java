package com.quarilix.util;

import java.util.EventObject;

/**
 * An event object with a source object.
 *
 */

public class ObjectEvent extends EventObject {


    /**
     * Creates a ObjectEvent object with the specified source object.
     *
     * @param source - the specified source object.
     */
    public ObjectEvent(Object source) {
        // Just passes the source on to EventObject, which rejects a null source.
        super(source);
    }


}
