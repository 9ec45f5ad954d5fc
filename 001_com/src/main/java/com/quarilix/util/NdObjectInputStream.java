package com.quarilix.util;

import com.quarilix.codegen.NdGeneratedClassLoader;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

/**
 * A subclass of {@link java.io.ObjectInputStream} that resolves classes through an optional
 * class-loading context and offers typed convenience read methods.
 */
public class NdObjectInputStream extends ObjectInputStream implements NdClassLoadingContextProvider {

	/**
	 * The internal context used to resolve classes during deserialization.
	 */
	private NdClassLoadingContext classLoadingContext;

	/**
	 * A lazy-initialized {@link NdGeneratedClassLoader} for the input stream, parented by the underlying
	 * class-loading context, and used to find the generated classes of the input stream.
	 */
	private NdGeneratedClassLoader generatedClassLoader;

	/**
	 * Constructs a <code>NdObjectInputStream</code> that reads from the
	 * specified <code>InputStream</code> and uses the given
	 * <code>NdClassLoadingContext</code>.
	 * @param in The input stream to read from.
	 * @param classLoadingContext The class-loading context for the input stream.
	 * @exception java.io.IOException Any of the usual Input/Output related exceptions.
	 * @exception java.io.StreamCorruptedException if the stream header is incorrect.
     */
	public NdObjectInputStream(InputStream in, NdClassLoadingContext classLoadingContext) throws
	                                                                                      StreamCorruptedException,
	                                                                                      IOException {
		// The superclass constructor reads and checks the stream header and blocks until those
		// bytes arrive. No class is resolved during that read, so assigning the context afterwards
		// is enough.
		super(in);
		this.classLoadingContext = classLoadingContext;

		if (NdDotNETLib.isDotNETSupportEnabled()) {
			// ObjectInputStream calls resolveObject only after enableResolveObject(true). Without
			// .NET support this step is skipped, so TimeZoneHolder instances come back as holders
			// instead of the values they hold.
			enableResolveObject(true); /* so resolveObject(Object) actually is called and not just an empty method */
		}
	}

	/**
	 * Constructs a <code>NdObjectInputStream</code> that reads from the
	 * specified <code>InputStream</code> without a class-loading context.
	 * @param in The input stream to read from.
	 * @exception java.io.IOException Any of the usual Input/Output related exceptions.
	 * @exception java.io.StreamCorruptedException if the stream header is incorrect.
     */
	public NdObjectInputStream(InputStream in) throws StreamCorruptedException, IOException {
		this(in, null);
	}

	/**
	 * Reads in a single object. Equivalent to readObject().
	 * @return The object read in.
	 * @exception java.lang.ClassNotFoundException When an object could be read from the stream and the class of this object could not be determined.
	 * @exception java.io.OptionalDataException At the serialization level of this stream primitive data's available for reading in the stream but the desired object's the next to be read in.
	 * @exception java.io.IOException Any of the usual Input/Output related exceptions.
	 */
	public Object readJavaObject() throws IOException, ClassNotFoundException, OptionalDataException {
		return readObject();
	}

	/**
	 * Reads in a single array of objects.  Equivalent to readObject(), but
	 * has strongly typed return value using a cast.
	 * Convenience method with typed return value.
	 * @return The array of <code>java.lang.Object</code>'s read in.
	 * @exception java.lang.ClassNotFoundException When an object could be read from the stream and the class of this object could not be determined.
	 * @exception java.io.OptionalDataException At the serialization level of this stream primitive data's available for reading in the stream but the desired object's the next to be read in.
	 * @exception java.io.IOException Any of the usual Input/Output related exceptions.
	 */
	public Object[] readJavaObjectArray() throws IOException, ClassNotFoundException, OptionalDataException {
		// The cast accepts null and any array of references, for example a String[] because arrays
		// are covariant. An int[] or a non-array throws ClassCastException after the object has
		// already been consumed.
		return (java.lang.Object[])readObject();
	}

	/**
	 * Reads in a single string.  Equivalent to readObject(), but has
	 * strongly typed return value using a cast.
	 * Convenience method with typed return value.
	 * @return The string read in.
	 * @exception java.lang.ClassNotFoundException When an object could be read from the stream and the class of this object could not be determined.
	 * @exception java.io.OptionalDataException At the serialization level of this stream primitive data's available for reading in the stream but the desired object's the next to be read in.
	 * @exception java.io.IOException Any of the usual Input/Output related exceptions.
	 */
	public String readString() throws IOException, ClassNotFoundException, OptionalDataException {
		// null passes the cast; any other non-String throws ClassCastException after the object
		// has been consumed from the stream.
		return (java.lang.String)readObject();
	}

	/**
	 * Replaces a deserialized NdObjectOutputStream$TimeZoneHolder with the value it holds;
	 * any other object is returned unchanged.
	 * @param obj The object to resolve.
	 * @return The resolved object to replace the given object.
	 * @exception java.io.IOException Any of the usual Input/Output related exceptions.
	 * @see NdObjectOutputStream
	 * @see NdObjectOutputStream.TimeZoneHolder
	 */
	@Override
	protected Object resolveObject(Object obj) throws IOException {
		if (obj instanceof NdObjectOutputStream.TimeZoneHolder) {
			obj = ((NdObjectOutputStream.TimeZoneHolder)obj).getValue();
		}

		return obj;
	}

	/**
	 * Loads the local class equivalent of the specified stream class description.
	 * @param desc The class descriptor of the class in the input stream to resolve to a Class object.
	 * @return The Class equivalent of the specified stream class description.
	 * @exception java.lang.ClassNotFoundException
	 * @exception java.io.IOException
	 * @see java.io.ObjectInputStream#resolveClass(java.io.ObjectStreamClass)
	 */
	@Override
	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		// When a context is set, the superclass lookup is never tried as a fallback, even for
		// classes this stream's own loader could load.
		return (classLoadingContext != null)? classLoadingContext.classForName(desc.getName()) : super.resolveClass(desc);
	}

	/**
	 * Gets the "generated class loader" associated with this input stream, a class loader
	 * that can be used to load classes produced by the generation of code.  The returned loader is
	 * parented by the class-loading context, or by this class's loader when there is no context.
	 * Once created, the class-loading context is replaced by a default context over the generated loader.
	 * Access the class-loading context itself with {@link #getClassLoadingContext()}.
	 * @return The generated class loader.
	 */
	public NdGeneratedClassLoader getGeneratedClassLoader() {
		// Locking on this makes concurrent first callers create only one loader and one
		// replacement context.
		synchronized (this) {
			if (generatedClassLoader == null) {
				ClassLoader parent = null;

				if (classLoadingContext != null) {
					parent = NdClassLoadingContextClassLoader.createInstance(classLoadingContext);
				} else {
					// getClassLoader returns null for the bootstrap loader; in that case parent
					// stays null and create receives null.
					ClassLoader curClassLoader = getClass().getClassLoader();

					if (curClassLoader != null) {
						parent = curClassLoader;
					}
				}

				generatedClassLoader = NdGeneratedClassLoader.create(parent);
				// From here on resolveClass goes through the generated loader, whose parent wraps
				// the previous context, and getClassLoadingContext returns this new context.
				classLoadingContext = new NdDefaultClassLoadingContext(generatedClassLoader);
			}
		}

		return generatedClassLoader;
	}

	/**
	 * @see NdClassLoadingContextProvider#getClassLoadingContext()
	 */
	@Override
	public NdClassLoadingContext getClassLoadingContext() {
		return classLoadingContext;
	}
}
