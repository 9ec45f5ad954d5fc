/*
 * Tees every write to an optional target writer and to an internal StringWriter buffer. Each flush
 * drains whatever the buffer has collected into one string and hands it to a
 * StringWriterDispatcher as an NdStringWriterEvent. Listeners are registered on that dispatcher,
 * which is started when the writer is built. close shuts the target and the buffer, then stops the
 * dispatcher through disconnect.
 */
package com.quarilix.system;

import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class ListenableWriter extends Writer implements NdConnectableAdapter {

    /**
     * Constructs a new listenable writer around the specified destination writer.
     */
    public ListenableWriter(Writer targetWriter) {
        super();
        this.targetWriter = targetWriter;
        this.buffer = new StringWriter();
        this.writerPump = new StringWriterDispatcher();
        writerPump.start();
    }

    public void connect() {
    }

    public void disconnect() {
        synchronized (this) {
            try {
                // stopRunning may throw InterruptedException, which disconnect cannot declare, so
                // it is wrapped in an unchecked exception.
                this.writerPump.stopRunning();
            } catch (InterruptedException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

    public void addListener(NdStringWriterListener listener) {
        this.writerPump.addListener(listener);
    }

    public void removeListener(NdStringWriterListener listener) {
        this.writerPump.removeListener(listener);
    }

    public void close() throws IOException {
        if (targetWriter != null) targetWriter.close();
        buffer.close();
        // close does not call flush, so text buffered since the last flush produces no event.
        disconnect();
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        if (targetWriter != null)
            targetWriter.write(cbuf, off, len);

        buffer.write(cbuf, off, len);
    }


    public void flush() throws IOException {
        if (targetWriter != null)
            targetWriter.flush();

        String stringVal = null;
        StringBuffer sb = buffer.getBuffer();
        // StringWriter's buffer is a StringBuffer, so locking it makes the read and the reset one
        // atomic step against concurrent writes. For example, after writing "abc", a flush sends
        // one event "abc" and empties the buffer. A second flush with nothing written sends no
        // event.
        synchronized(sb) {
            if (sb.length() > 0) {
                stringVal = sb.toString();
                sb.setLength(0);
            }
        }
        if (stringVal != null) {
            this.writerPump.onFlush(new NdStringWriterEvent(stringVal));
        }
    }

    private Writer targetWriter;
    private StringWriter buffer;
    private StringWriterDispatcher writerPump;

}
