package com.quarilix.system;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class MonitoredOutputStream extends OutputStream implements NdConnectableAdapter {

    /**
     * Constructs a new monitored output stream around the specified destination stream.
     */
    public MonitoredOutputStream(OutputStream outputStream) {
        super();
        // The writer uses the platform default charset, both to encode text going to the
        // destination and to decode bytes in the write methods below.
        this.listenableWriter = new ListenableWriter(new OutputStreamWriter(outputStream));
    }

    public void connect() {
    }

    public void disconnect() {
        listenableWriter.disconnect();
    }

    public void addListener(NdStringWriterListener listener) {
        listenableWriter.addListener(listener);
    }

    public void removeListener(NdStringWriterListener listener) {
        listenableWriter.removeListener(listener);
    }

    /**
     * Overrides OutputStream.close() to close the destination stream.
     */
    public void close() throws IOException {
        this.listenableWriter.close();
    }

    /**
     * Overrides OutputStream.flush() to flush the output to the destination stream.
     */
    public void flush() throws IOException {
        this.listenableWriter.flush();
    }

    /**
     * Overrides OutputStream.write(b) to write <code>b</code> to the destination stream.
     */
    public void write(int b) throws IOException {
        // Converts each byte on its own with the default charset, so a multi-byte character
        // written one byte at a time gets garbled.
        this.listenableWriter.write(new String(new byte[] { (byte)b }));
    }

    /**
     * Overrides OutputStream.write(b) to write the bytes to the destination stream.
     */
    public void write(byte[] b) throws IOException {
        // Each call is decoded on its own, so a multi-byte character split across two calls does
        // not decode correctly.
        this.listenableWriter.write(new String(b));
    }

    /**
     * Overrides OutputStream.write(b) to write the bytes to the destination stream.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        this.listenableWriter.write(new String(b, off, len));
    }

    // ListenableWriter passing through all IO to the destination writer
    // and also firing events to listeners
    private ListenableWriter listenableWriter;
}
