/*
 * Provides file and text helpers behind the native I/O interface: copying files through channels,
 * converting between URLs, escaped URIs and canonical paths, reading and writing whole files, and
 * converting UTF-8. A whole-file read sizes its first buffer from the file length and hands the
 * open stream to the chunked channel reader, which grows buffers as needed and joins them into one
 * array. A whole-file write opens a stream and hands it to the channel writer. Each file-level
 * method closes the stream it opens in a finally block, so callers are responsible only for
 * streams they pass in.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdNativeIO;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * A simple helper class for various file IO operations.
 */
public class FileIO implements NdNativeIO
{
	/**
	 * One buffer filled by the chunked reader, paired with how many of its bytes hold file data.
	 */
	private static final class BufferChunk
	{
		public final ByteBuffer buffer;
		/**
		 * Number of bytes filled in buffer, not a file offset; a chunk is replaced only once it is
		 * full, so only the last chunk can hold fewer bytes than its capacity.
		 */
		public long position;
		
		//-------------------------------------
		
		/**
		 * Create an instance.
		 * 
		 * @param buffer
		 * @param position
		 */
		BufferChunk( final ByteBuffer buffer, final long position )
		{
			this.buffer = buffer;
			this.position = position;
		}
	}
	
	/**
	 * Default constructor.
	 */
	public FileIO()
	{
		
	}
	
	/**
	 * Copies a file, creating the destination directory if needed.
	 * 
	 * @param srcFilePath
	 * @param dstFilePath
	 * @throws IOException
	 */
	@Override
	public void copyFile(final String srcFilePath, final String dstFilePath) throws IOException
	{
		final File dstFile=new File(dstFilePath);
		// Parent directories are created only when the destination has a directory part, written
		// with either the platform separator or a forward slash; a bare file name is resolved
		// against the working directory.
		if (dstFilePath.indexOf(File.separatorChar)!=-1 || dstFilePath.indexOf("/")!=-1)
		{
			final String dstPath=dstFile.getParent();
			final File outputDir=new File(dstPath);
			if (!outputDir.exists())
				outputDir.mkdirs();
		}
		FileInputStream in=null;
		FileOutputStream out=null;
		FileChannel srcChannel = null;
		FileChannel dstChannel = null;

		try
		{
			in = new FileInputStream(srcFilePath);
			// Opening the destination truncates any existing file before the transfer starts.
			out = new FileOutputStream(dstFilePath);
			// Create channel on the source
			srcChannel = in.getChannel();
			// Create channel on the destination
			dstChannel = out.getChannel();
			// Copy file contents from source to destination
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			
		} finally {
			// Close the streams and the channels.
			NdIOUtil.closeSafely(in);
			NdIOUtil.closeSafely(out);
			// closeChannel swallows close failures, so an exception thrown by the copy itself is
			// the one that reaches the caller.
			closeChannel(srcChannel);
			closeChannel(dstChannel);
		}
	}
	
	/**
	 * Close the file channel.
	 * 
	 * @param channel
	 */
	public static void closeChannel(final FileChannel channel)
	{
		// Null is accepted so that finally blocks can pass channels that were never opened.
		if (channel != null)
			try {
				channel.close();
			} catch (final IOException e) {
				// closing quietly
			}
	}
	
	/* (non-Javadoc)
	 * @see com.quarilix.util.NdNativeIO#toEncodedURL(java.lang.String)
	 */
	@Override
	public URL toEncodedURL( final String urlName ) throws MalformedURLException
	{
		try {
			final URL url = new URL(urlName);
			return (new URI(url.getProtocol(),url.getAuthority(),
					url.getPath(),url.getQuery(),url.getRef())).toURL();
		} catch (URISyntaxException e) {
			// Syntax failures are reported as the URL exception the interface declares, carrying
			// the reason and the input string.
			throw new MalformedURLException( e.getReason() + " : " + urlName );
		}
	}
	
	/* (non-Javadoc)
	 * @see com.quarilix.util.NdNativeIO#toDecodedPath(java.net.URL)
	 */
	@Override
	public String toDecodedPath( final URL url ) throws MalformedURLException
	{
		try {
			// URI.getPath decodes percent escapes, so "file:/tmp/a%20b" yields "/tmp/a b" before
			// it is made canonical; both kinds of failure become MalformedURLException with the
			// URL appended.
			return ( new File(url.toURI().getPath()) ).getCanonicalPath();
		} catch (URISyntaxException e) {
			throw new MalformedURLException( e.getMessage() + ":" + url.toString() );
		} catch (IOException e) {
			throw new MalformedURLException( e.getMessage() + ":" + url.toString() );
		}
	}
	
	/* (non-Javadoc)
	 * @see com.quarilix.util.NdNativeIO#readAllBytes(java.io.File)
	 */
	@Override
	public byte[] readAllBytes( final File file ) throws IOException
	{
		final long length = file.length();
		// The length is clamped to int range, and a zero length (an empty or absent file) falls
		// back to 2048. A 100-byte file gets a first buffer of exactly 100 bytes, which the reader
		// then returns without copying.
		int dimension = length <= Integer.MAX_VALUE ? (int)length : Integer.MAX_VALUE;
		dimension = dimension > 0 ? dimension : 2048;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return readAllBytes(in,dimension);
		}
		finally {
			if (in != null)
				in.close();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.quarilix.util.NdNativeIO#writeAllBytes(java.io.File, byte[])
	 */
	@Override
	public void writeAllBytes( final File file, final byte[] bytes ) throws IOException
	{
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			writeAllBytes(out,bytes);
		}
		finally {
			if (out != null)
				out.close();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.quarilix.util.NdNativeIO#readAllBytes(java.io.FileInputStream, int)
	 */
	@Override
	public byte[] readAllBytes( final FileInputStream fileIn, final int initialSize ) throws IOException, EOFException
	{
		final FileChannel ch = fileIn.getChannel();
		// A non-positive initial size falls back to 2048.
		int dimension = initialSize > 0 ? initialSize : 2048;
		// totalSize counts every byte read; position carries the fill count of the current chunk
		// from one read to the next.
		int totalSize = 0,read;
		ByteBuffer buffer = ByteBuffer.allocate(dimension);
		final NdArrayList chunkList = new NdArrayList();
		int position = 0;
		BufferChunk chunk=null;
		// Reads are relative: each one fills the current buffer from its own position, and the
		// channel's file position advances, so the sequence of reads walks through the file.
		while ( ( read = ch.read(buffer) ) != -1 )
		{
			totalSize += read;
			// A buffer joins the list only on its first read, so a fresh buffer whose first read
			// hits end of file is dropped.
			if ( chunk == null )
			{
				chunk = new BufferChunk( buffer, read );
				chunkList.addElement(chunk);
			}
			else
				chunk.position = position + read;
			position = (int)chunk.position;
			// A full buffer is retired, and capacity doubles only when a single read filled it.
			// With initial size 4 and a 10-byte file: the first read takes 4 bytes and fills chunk
			// one, so dimension becomes 8; the next read puts 6 bytes into chunk two; then end of
			// file arrives and the result joins 4 and 6 bytes.
			if ( chunk.position == dimension )
			{
				if ( read == dimension )
					dimension *= 2;
				buffer = ByteBuffer.allocate(dimension);
				chunk = null;
			}
		}
		final byte[] result;
		if ( chunkList.size() == 0 )
			result = new byte[0];
		else if ( chunkList.size() == 1 )
		{
			chunk = (BufferChunk) chunkList.elementAt(0);
			final byte[] array = chunk.buffer.array();
			// When the single buffer is exactly full, its backing array is returned as is, with no
			// copy.
			if ( array.length == totalSize )
				result = array;
			else {
				result = new byte[totalSize];
				System.arraycopy(array,0,result,0,result.length);
			}
		}
		else
		{
			int offset = 0;
			result = new byte[totalSize];
			// Every chunk except the last is full, so each contributes its fill count; the last
			// chunk contributes whatever remains of totalSize.
			for (int i=0; i<chunkList.size()-1; i++)
			{
				chunk = (BufferChunk) chunkList.elementAt(i);
				final byte[] array = chunk.buffer.array();
				final int bytesRead = (int)chunk.position;
				System.arraycopy(array,0,result,offset,bytesRead);
				offset += bytesRead;
			}
			chunk = (BufferChunk) chunkList.lastElement();
			System.arraycopy(chunk.buffer.array(),0,result,offset,totalSize-offset);
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.quarilix.util.NdNativeIO#writeAllBytes(java.io.FileOutputStream, byte[])
	 */
	@Override
	public void writeAllBytes( final FileOutputStream fileOut, final byte[] bytes ) throws IOException
	{
		// Null or empty input returns at once, before the stream's channel is touched.
		if ( bytes == null || bytes.length <= 0 )
			return;
		FileChannel ch = null;
		try {
			ch = fileOut.getChannel();
			ch.write(ByteBuffer.wrap(bytes));
		}
		finally {
			if ( ch != null )
				ch.close();
		}
	}

	/* (non-Javadoc)
	 * @see com.quarilix.util.NdNativeIO#decodeUTF8(byte[])
	 */
	@Override
	public String decodeUTF8( final byte[] encodedBytes ) throws UnsupportedEncodingException
	{
		// Charset.decode replaces malformed input with the replacement character instead of
		// throwing.
		final Charset charset = Charset.forName("UTF8");
		return charset.decode(ByteBuffer.wrap(encodedBytes)).toString();
	}

	/* (non-Javadoc)
	 * @see com.quarilix.util.NdNativeIO#encodeUTF8(java.lang.String)
	 */
	@Override
	public byte[] encodeUTF8( final String toEncode ) throws UnsupportedEncodingException
	{
		final Charset charset = Charset.forName("UTF8");
		// the backing array may be longer than the encoded bytes
		final ByteBuffer encoded = charset.encode(toEncode);
		// Only the remaining bytes are copied, giving an array exactly as long as the encoding.
		final byte[] bytes = new byte[encoded.remaining()];
		encoded.get(bytes);
		return bytes;
	}
}
