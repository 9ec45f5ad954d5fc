package com.quarilix.system;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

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
        // Bytes of an incomplete multi-byte character are kept until the rest arrives.
        decodeAndWrite(new byte[] { (byte)b }, 0, 1);
    }

    /**
     * Overrides OutputStream.write(b) to write the bytes to the destination stream.
     */
    public void write(byte[] b) throws IOException {
        // Decoded together with any bytes left over from earlier calls.
        write(b, 0, b.length);
    }

    /**
     * Overrides OutputStream.write(b) to write the bytes to the destination stream.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        decodeAndWrite(b, off, len);
    }

    private void decodeAndWrite(byte[] b, int off, int len) throws IOException {
        ByteBuffer in = ByteBuffer.allocate(pendingBytes.remaining() + len);
        in.put(pendingBytes).put(b, off, len).flip();
        CharBuffer out = CharBuffer.allocate((int) (in.remaining() * decoder.maxCharsPerByte()) + 1);
        decoder.decode(in, out, false);
        out.flip();
        pendingBytes = in;
        this.listenableWriter.write(out.toString());
    }

    // Decoder in the platform default charset that keeps state between write calls
    private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);

    // Bytes of an incomplete character waiting for the rest of it
    private ByteBuffer pendingBytes = ByteBuffer.allocate(0);

    // ListenableWriter passing through all IO to the destination writer
    // and also firing events to listeners
    private ListenableWriter listenableWriter;
}
