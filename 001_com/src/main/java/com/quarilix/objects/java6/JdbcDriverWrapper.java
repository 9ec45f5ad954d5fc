package com.quarilix.objects.java6;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A wrapper class that can be used to wrap a JDBC driver under Java 6.
 */
public class JdbcDriverWrapper
	implements Driver {

	private final Driver delegate;

	private static Method getParentLoggerMethod = null;

	static {
		// Looked up reflectively because getParentLogger exists on Driver only from JDBC 4.1; when
		// it is absent the method stays null.
		final String className = "java.sql.Driver";
		try {
			getParentLoggerMethod = Class.forName (className).getDeclaredMethod ("getParentLogger");
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException (
				NdStrings.formatWithArg ("DriverClassNotFound", className));
		} catch (NoSuchMethodException e) {
		}		
	}

	/**
	 * Constructs the instance from a driver instance.
	 *
	 * @param driver the driver to wrap.
	 */
	JdbcDriverWrapper (final Driver driver) {
		// Rejected at once so a null delegate never fails later on some unrelated call.
		if (driver == null) {
			throw new IllegalArgumentException (
				NdStrings.getString ("DriverCannotBeNull"));
		}
		delegate = driver;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Connection connect (final String url, final Properties info) throws SQLException {
		return delegate.connect (url, info);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptsURL (final String url) throws SQLException {
		return delegate.acceptsURL (url);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DriverPropertyInfo[] getPropertyInfo (
		final String url, final Properties info) throws SQLException {

		return delegate.getPropertyInfo (url, info);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMajorVersion () {
		return delegate.getMajorVersion ();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMinorVersion () {
		return delegate.getMinorVersion ();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean jdbcCompliant () {
		return delegate.jdbcCompliant ();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Logger getParentLogger ()
		throws SQLFeatureNotSupportedException {
		if (getParentLoggerMethod == null) {
			// Returns null when the runtime's Driver has no such method; no logger exists to
			// delegate to.
			return null;
		}
		try {
			// Any failure, including the driver's own exception wrapped in
			// InvocationTargetException, is reported as an unsupported feature with no cause
			// attached.
			return (Logger) getParentLoggerMethod.invoke (delegate);
		} catch (Exception e) {
			// If the driver does not support it, this exception is thrown.
			throw new SQLFeatureNotSupportedException ();
		}
	}

	/**
	 * Gets the JDBC driver this class wraps.
	 *
	 * @return the driver.
	 */
	public Driver getDelegate () {
		return delegate;
	}
}
