/*
 * Carries an NdObjectReader as the event source and hands it back cast to that type.
 */
package com.quarilix.util;

import java.util.EventObject;

public class ReaderEvent extends EventObject
{
    public ReaderEvent(NdObjectReader ndObjectReader)
    {
        super(ndObjectReader);
    }

    public NdObjectReader getReader()
    {
        return (NdObjectReader)getSource();
    }
}
