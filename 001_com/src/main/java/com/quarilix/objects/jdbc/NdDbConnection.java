/*
 * Wraps one JDBC Connection with a nesting open count, opening it on demand and closing it only
 * once the count falls to zero. A connection is first asked of the registered connection providers
 * and otherwise built through DriverManager with settings from NdDbConnectionInfo; only
 * connections built here are rolled back and closed by this class. Static registries hold
 * connection providers and connection pool providers, newest first, and the static pool methods
 * check connections out of and back into those pools. The remaining instance methods forward to
 * the wrapped Connection under this object's lock.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.objects.java6.Java6Support;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.util.crypto.CipherUtil;
import com.quarilix.util.crypto.NdEncryptionCipherException;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdDbConnection {

	/**
	 * A constant that indicates the driver does not use the standard JDBC
	 * driver names.
	 */
    public static final int NODRIVER = -1;

    /**
	 * A constant that indicates the Oracle driver is used.
	 */
    public static final int ORACLE = 0;

    /**
	 * A constant that indicates the Sybase driver is used.
	 */
    public static final int SYBASE = 1;

    /**
	 * A constant that indicates the JDBC-ODBC driver is used.
	 */
    public static final int ODBC = 2;

    /**
	 * A constant that indicates the DB2 driver is used.
	 */
    public static final int DB2 = 3;

    /**
	 * A constant that indicates the Microsoft SQL Server driver is used.
	 */
    public static final int MICROSOFT = 4;
	
    /**
	 * A constant that indicates the HSQL driver is used.
	 */
    public static final int HSQL = 5;
	
	/**
	 * A constant that indicates an unknown driver is used.
	 */
    public static final int OTHERS = 9;

    private static String logPrefix = "DbConnection: ";
	
	/**
	 * Package-private; null for wrappers made by the protected constructor.
	 */
	NdDbConnectionInfo connectionInfo = null;

	private Connection connection = null;

	/**
	 * When true, closeConnection rolls back and closes the JDBC connection; when false it only
	 * drops the reference, leaving the connection to whoever supplied it.
	 */
	private boolean ownsConnection = true; // if true, we own the actual
												// connection

	private int openCount = 0;

	/**
	 * -1 means not yet detected; getVendor caches its result here.
	 */
	private int vendor = -1;

	/**
	 * Tracks whether this wrapper considers itself open; isConnectionClosed reads only this flag,
	 * not the state of the JDBC connection.
	 */
	private boolean opened = false;

	private NdDbConnectionPool connectionPool = null;


	
	/**
	 * No JDBC connection yet; the first openConnection builds one.
	 */
	NdDbConnection(NdDbConnectionPool connectionPool,
			NdDbConnectionInfo connectionInfo) {
		this.connectionPool = connectionPool;
		this.connectionInfo = connectionInfo;
		this.connection = null;
		this.ownsConnection = true;
	}



	NdDbConnection(NdDbConnectionPool connectionPool,
			NdDbConnectionInfo connectionInfo, Connection connection) {
		this.connectionPool = connectionPool;
		this.connectionInfo = connectionInfo;
		this.connection = connection;
		this.ownsConnection = false;
	}



	protected NdDbConnection(Connection connection) {
		this.connectionPool = null;
		this.connectionInfo = null;
		this.connection = connection;
		this.ownsConnection = false;
	}

	

	public NdDbConnectionInfo getConnectionInfo() {
		return this.connectionInfo;
	}



	public NdDbConnectionPool getConnectionPool() {
		return this.connectionPool;
	}



	/**
	 * Builds one message from the whole warning chain and writes it through log, so it only
	 * appears when a DriverManager log stream is set.
	 */
	private static void logWarnings(SQLWarning warning) throws SQLException {
		String message = "\n" + NdStrings.lookup("Warning") + "\n\n";
		while (warning != null) {
			message += NdStrings.lookup("SQLState") + warning.getSQLState()
					+ "\n";
			message += NdStrings.lookup("Message") + warning.getMessage()
					+ "\n";
			message += NdStrings.lookup("ErrCode") + warning.getErrorCode()
					+ "\n\n";
			warning = warning.getNextWarning();
		}
		log(message);
	}

	

	/**
	 * Any failure, including a class-loading error, becomes a DbException naming the driver.
	 */
	private void loadDriver() {
		try {
			Java6Support.registerDriver(connectionInfo
					.getClassLoadingContext(), connectionInfo
					.getDriverStr());
		} catch (Throwable e) {
			throw new DbException(NdStrings.format("CannotLoadDriver",
					connectionInfo.getDriverStr(), e));
		}
	}

	

	/**
	 * The driver is loaded before any provider is asked. Because the field is assigned only at the
	 * end, a failure leaves the previous connection reference in place and is always rethrown as
	 * DbException after being logged.
	 */
	private void establishConnection(NdDbMapConnectionKey key) throws DbException {
		Connection connection;
		try {
			loadDriver();
			Properties properties;
			//
			// Check if any one can provide connection.
			//
			connection = getConnectionFromProviders(key,
					this.connectionInfo);
			//
			// Connection from connection provider not found,
			// let's make connection directly using driver manager
			//
			if (connection == null) {
				properties = this.connectionInfo.getProperties();
				String dbPasswd = this.connectionInfo.getPasswdStr();
				// An empty or missing password, or no encryption manager, skips decryption and the
				// password is used as given.
				if (dbPasswd != null && dbPasswd.length() > 0
						&& this.connectionInfo.getEncryptionManager() != null) {
					final String encryptedPassword = dbPasswd;
					dbPasswd = (String) NdAccessController
							.doPrivileged(new NdPrivilegedExceptionAction() {
								public Object run() throws Exception {
									try {
										return CipherUtil.decryptWithManager(
												NdDbConnection.this.connectionInfo
														.getEncryptionManager(),
												encryptedPassword);
									} catch (NdEncryptionCipherException e) {
										/*
										 * here assume password is not encrypted
										 */
										return encryptedPassword;
									}
								}
							});
				}
				// With properties, user and password are put into the object returned by
				// getProperties before connecting; without properties, the three-argument
				// DriverManager call is used.
				if (properties != null) {
					String dbUserId = this.connectionInfo.getUserStr();
					if (dbUserId != null) {
						properties.put("user", dbUserId);
					}
					if (dbPasswd != null) {
						properties.put("password", dbPasswd);
					}
					connection = DriverManager.getConnection(this.connectionInfo
							.getDbUrlStr(), properties);
				} else {
					connection = DriverManager.getConnection(this.connectionInfo
							.getDbUrlStr(), this.connectionInfo.getUserStr(),
							dbPasswd);
				}

				if (connection != null) {
					// Auto-commit values other than AUTOCOMMIT_ON and AUTOCOMMIT_OFF leave the
					// driver's default in place.
					if (this.connectionInfo.getAutoCommit() == NdDbConnectionInfo.AUTOCOMMIT_ON) {
						connection.setAutoCommit(true);
					} else if (this.connectionInfo.getAutoCommit() == NdDbConnectionInfo.AUTOCOMMIT_OFF) {
						connection.setAutoCommit(false);
					}
					if (this.connectionInfo.getTransactionMode() != NdDbConnectionInfo.TRANSACTION_UNDEFINED) {
						connection.setTransactionIsolation(this.connectionInfo
								.getTransactionMode());
					}
					SQLWarning warning = connection.getWarnings();
					if (warning != null) {
						NdDbConnection.logWarnings(warning);
					}
				}
				this.ownsConnection = true;
				DbLogger.log(logPrefix
						+ NdStrings.format("EstablishedDatabaseConnectionFor",
								this.connectionInfo.getDriverStr(),
								this.connectionInfo.getDbUrlStr(),
								this.connectionInfo.getUserStr()));
				DbLogger.log(logPrefix
						+ "\t"
						+ NdStrings.format("ConnectionAttributes", new Boolean(
								connection.getAutoCommit()), new Integer(
								connection.getTransactionIsolation()),
								new Boolean(connection.isReadOnly())));
			} else {
				this.ownsConnection = false;
			}
		} catch (Throwable e) {
			DbDebugLog.logException(logPrefix
					+ NdStrings.lookup("ProblemConnectingToDatabase"), e);
			throw new DbException(e);
		}

		this.connection = connection;
	}

	

	/**
	 * Each successful call raises openCount, but the connection is only made when not already
	 * open; the result is always true, failures show up as exceptions.
	 */
	public synchronized boolean openConnection(NdDbMapConnectionKey key) throws DbException {
		// If establishConnection throws, neither opened nor openCount changes, so a failed open
		// needs no matching close.
		boolean opened = true;
		if (isConnectionClosed()) {
			establishConnection(key);
			this.opened = true;
		}
		this.openCount++;

		DbLogger.log(logPrefix
				+ (opened ? NdStrings.lookup("Succeeded") : NdStrings
						.lookup("Failed"))
				+ NdStrings.format("EstablishingConnectionForAnd",
						this.connectionInfo.getDriverStr(),
						this.connectionInfo.getDbUrlStr(),
						this.connectionInfo.getUserStr()));

		return opened;
	}



	public synchronized boolean openConnection() throws DbException {
		return openConnection(null);
	}

	

	/**
	 * Example: two openConnection calls then closeConnection(true) leave the count at 1 and
	 * nothing closed; a second call brings it to 0 and closes. With forceClose false the count
	 * drops but the connection is never closed here.
	 */
	public synchronized void closeConnection(boolean forceClose) throws DbException {
		this.openCount--;
		if (this.openCount < 0) {
			this.openCount = 0;
		}
		if ((this.openCount == 0) && forceClose) {
			try {
				if (this.opened == true) {
					this.opened = false;
					if (ownsConnection) {
						// Any auto-commit setting other than ON, including the driver default,
						// causes a rollback first, so uncommitted work is discarded rather than
						// left to the driver's close behavior.
						if (this.connectionInfo.getAutoCommit() != NdDbConnectionInfo.AUTOCOMMIT_ON) {
							try {
								this.connection.rollback();
							} catch (SQLException e) {
								// rollback failures are ignored
							}
						}
						this.connection.close();
						DbLogger.log(logPrefix
								+ NdStrings.format(
										"ClosedDatabaseConnectionFor",
										this.connectionInfo.getDriverStr(),
										this.connectionInfo.getDbUrlStr(),
										this.connectionInfo.getUserStr()));
					}
					this.connection = null;
				}
			} catch (Throwable e) {
				DbDebugLog.log(logPrefix
						+ NdStrings.format("ProblemClosingDatabaseConnectionFor",
								this.connectionInfo.getDriverStr(),
								this.connectionInfo.getDbUrlStr(),
								this.connectionInfo.getUserStr(), e));
				throw new DbException(e);
			}
		}
		// This message is logged on every call with connection info, even when the connection was
		// not actually closed.
		if (this.connectionInfo != null) {
			DbLogger.log(logPrefix
					+ NdStrings.format("ClosedConnectionFor", this.connectionInfo
							.getDriverStr(), this.connectionInfo.getDbUrlStr(),
							this.connectionInfo.getUserStr()));
		}
	}

	

	public synchronized void closeConnection() throws DbException {
		closeConnection(true);
	}

	

	/**
	 * Forcing the count to 1 makes the next decrement reach zero, so the connection closes
	 * whatever number of opens came before.
	 */
	public synchronized void shutdownConnection() throws DbException {
		this.openCount = 1;
		closeConnection(true);
	}




	/**
	 * Reflects only the opened flag, so a wrapper made from an existing Connection reports closed
	 * until openConnection runs.
	 */
	public synchronized boolean isConnectionClosed() throws DbException {
		return !this.opened;
	}

	

	/**
	 * Returns -1 (NODRIVER) while there is no connection; a failure during detection is swallowed,
	 * leaves -1 and is retried on the next call.
	 */
	public synchronized int getVendor() {
		if ((this.vendor == -1) && (this.connection != null)) {
			try {
				// Only the first whitespace-separated word of the driver name is compared,
				// upper-cased; "Oracle JDBC driver" becomes "ORACLE".
				String driverName = new StringTokenizer(this.connection
						.getMetaData().getDriverName()).nextToken();
				driverName = driverName.toUpperCase();
				if (driverName.equals("ORACLE")) {
					this.vendor = ORACLE;
				} else if (driverName.equals("JCONNECT")) {
					this.vendor = SYBASE;
				} else if (driverName.equals("JDBC-ODBC")) {
					this.vendor = ODBC;
				} else if (driverName.indexOf("DB2") > 0) { // DB2 appearing
															// after a prefix
					this.vendor = DB2;
				} else if (driverName.equals("MICROSOFT")) {
					this.vendor = MICROSOFT;
				} else if (driverName.equals("HSQL")) {
					this.vendor = HSQL;
				} else {
					// Fallback: the product name decides Oracle, ignoring case; every other name
					// maps to OTHERS.
					String urlStr = this.connection.getMetaData()
							.getDatabaseProductName();
					if ((urlStr != null) && (urlStr.equalsIgnoreCase("oracle"))) {
						this.vendor = ORACLE;
					} else {
						this.vendor = OTHERS;
					}
				}
			} catch (Throwable ex) {
			}
		}
		return this.vendor;
	}

	

	/**
	 * These methods forward straight to the wrapped Connection while holding this wrapper's lock,
	 * and need an open connection.
	 */
	public synchronized Statement createStatement () throws SQLException {
		return this.connection.createStatement ();
	}

	

	public synchronized PreparedStatement prepareStatement (String sql) throws SQLException {
		return this.connection.prepareStatement (sql);
	}



	public synchronized CallableStatement prepareCall (String sql) throws SQLException {
		return this.connection.prepareCall (sql);
	}


	public synchronized String nativeSQL (String sql) throws SQLException {
		return this.connection.nativeSQL(sql);
	}

	

	public synchronized void setAutoCommit (boolean autoCommit) throws SQLException {
		this.connection.setAutoCommit (autoCommit);
	}



	public synchronized boolean getAutoCommit() throws SQLException {
		return this.connection.getAutoCommit();
	}

	

	public synchronized void commit () throws SQLException {
		this.connection.commit ();
	}



	public synchronized void rollback () throws SQLException {
		this.connection.rollback ();
	}



	public synchronized DatabaseMetaData getMetaData() throws SQLException {
		return this.connection.getMetaData();
	}

	

	public synchronized void setReadOnly (boolean readOnly) throws SQLException {
		this.connection.setReadOnly (readOnly);
	}



	public synchronized boolean isReadOnly() throws SQLException {
		return this.connection.isReadOnly();
	}



	public synchronized void setCatalog (String catalog) throws SQLException {
		this.connection.setCatalog (catalog);
	}



	public synchronized String getCatalog() throws SQLException {
		return this.connection.getCatalog();
	}

	

	public synchronized void setTransactionIsolation (int level) throws SQLException {
		this.connection.setTransactionIsolation (level);
	}



	public synchronized int getTransactionIsolation() throws SQLException {
		return this.connection.getTransactionIsolation();
	}



	public synchronized SQLWarning getWarnings() throws SQLException {
		return this.connection.getWarnings();
	}



	public synchronized void clearWarnings () throws SQLException {
		this.connection.clearWarnings ();
	}

	

	/**
	 * Goes through closeConnection, so the JDBC connection closes only when the open count reaches
	 * zero.
	 */
	public synchronized void close() throws SQLException {
		closeConnection();
	}



	public synchronized boolean isClosed() throws SQLException {
		return isConnectionClosed();
	}

	

	//
	// Connection provider routines.
	//

	//
	// List of registered connection providers.
	// Lock this vector before accessing it.
	//
	private static Vector connectionProviders = new Vector();

	

	/**
	 * Register class implementing connection provider interface.
	 * 
	 * @param connectionProvider
	 *            Class implementing NdDbMapConnectionProvider interface.
	 */
	public static void registerConnectionProvider(
			NdDbMapConnectionProvider connectionProvider) {
		// Inserting at index 0 makes the latest registered provider the first one asked.
		synchronized (connectionProviders) {
			connectionProviders.insertElementAt(connectionProvider, 0);
		}
	}

	

	/**
	 * Unregister class implementing connection provider interface.
	 * 
	 * @param connectionProvider
	 *            Class implementing NdDbMapConnectionProvider interface.
	 */
	public static void unregisterConnectionProvider(NdDbMapConnectionProvider connectionProvider) {
		synchronized (connectionProviders) {
			connectionProviders.removeElement(connectionProvider);
		}
	}

	

	private static Connection getConnectionFromProviders(NdDbMapConnectionKey key, NdDbConnectionInfo cinfo) {
		Connection c = null;
		// The lock is held while providers are called, so registration waits until the search
		// ends; the first non-null connection wins.
		synchronized (connectionProviders) {
			for (int i = 0; i < connectionProviders.size(); i++) {
				c = ((NdDbMapConnectionProvider) connectionProviders
						.elementAt(i)).getConnection(key, cinfo);
				if (c != null) {
					break;
				}
			}
		}
		return c;
	}

	

	//
	// Connection pool provider routines.
	//

	//
	// List of registered connection pool providers.
	// Lock this vector before accessing it.
	//
	private static Vector connectionPoolProviders = new Vector();

	static {
		// Since registration inserts at the front, any provider registered later is consulted
		// before this default one.
		registerConnectionPoolProvider(new NdDbDefConnectionPoolProvider());
	}



	/**
	 * Register class implementing connection pool provider interface.
	 * 
	 * @param provider
	 *            Class implementing NdDbConnectionPoolProvider interface.
	 */
	public static void registerConnectionPoolProvider(NdDbConnectionPoolProvider provider) {
		synchronized (connectionPoolProviders) {
			connectionPoolProviders.insertElementAt(provider, 0);
		}
	}

	

	/**
	 * Unregister class implementing connection pool provider interface.
	 * 
	 * @param provider
	 *            Class implementing NdDbConnectionPoolProvider interface.
	 */
	public static void unregisterConnectionPoolProvider(NdDbConnectionPoolProvider provider) {
		synchronized (connectionPoolProviders) {
			connectionPoolProviders.removeElement(provider);
		}
	}

	

	/*
	 * Check out from pools.
	 */
	static NdDbConnection checkOutFromPools(NdDbMapClassKey key, NdDbConnectionInfo cinfo) throws DbException {
		NdDbConnection con = null;
		NdDbConnectionPool pool = null;
		NdDbConnectionPoolProvider providers[] = null;
		// The list is copied under the lock so that provider calls below run without holding it.
		synchronized (connectionPoolProviders) {
			providers = new NdDbConnectionPoolProvider[connectionPoolProviders
					.size()];
			connectionPoolProviders.copyInto(providers);
		}

		if (providers != null) {
			// The first provider whose pool's connection info equals cinfo supplies the
			// connection; null is returned if none matches.
			for (int i = 0; (con == null) && (i < providers.length); i++) {
				pool = providers[i].getConnectionPool(cinfo);
				if (pool.getConnectionInfo().equals(cinfo)) {
					con = pool.checkOutConnection(key);
				}
			}
		}
		return con;
	}

	

	/*
	 * Return to pool.
	 */
	static void returnToPool(NdDbMapClassKey key, NdDbConnection con) throws DbException {
		// Uses the pool the connection came from, not a lookup by key.
		con.getConnectionPool().checkBackConnection(key, con);
	}

	

	/*
	 * Remove from pool.
	 */
	static void removeFromPool(NdDbMapClassKey key, NdDbConnection con) throws DbException {
		con.getConnectionPool().removeConnection(key, con);
	}

	

	/**
	 * Instruct all our connection pool providers to clean up their pools.
	 */
	public static void cleanUpConnectionPoolProviders() {
		NdDbConnectionPoolProvider[] providers = null;
		synchronized (connectionPoolProviders) {
			providers = new NdDbConnectionPoolProvider[connectionPoolProviders
					.size()];
			connectionPoolProviders.copyInto(providers);
		}
		if (providers != null) {
			for (int i = 0; i < providers.length; i++) {
				providers[i].cleanUpPools();
			}
		}
	}

	

	/**
	 * Instruct all our connection pool providers to reset their pools, then
	 * clear the list of registered providers.
	 */
	public static void resetConnectionPoolProviders() {
		NdDbConnectionPoolProvider[] providers = null;
		synchronized (connectionPoolProviders) {
			providers = new NdDbConnectionPoolProvider[connectionPoolProviders
					.size()];
			connectionPoolProviders.copyInto(providers);
		}
		if (providers != null) {
			for (int i = 0; i < providers.length; i++) {
				providers[i].resetPools();
			}
		}
		// The list is replaced with an empty one, so even the default provider is gone and
		// checkOutFromPools returns null until a provider is registered again.
		connectionPoolProviders = new Vector();
	}



	/**
	 * Sets the log stream of the JDBC DriverManager.
	 * 
	 * @param stream
	 *            The new log stream.
	 */
	public static void setLogStream(PrintStream stream) {
		// Both branches pass the argument on; null clears the DriverManager log stream.
		if (stream != null) {
			DriverManager.setLogStream(stream);
		} else {
			DriverManager.setLogStream(null);
		}
	}



	/**
	 * Gets the log stream of the JDBC DriverManager.
	 * 
	 * @return The DriverManager log stream.
	 */
	public static PrintStream getLogStream() {
		return DriverManager.getLogStream();
	}



	/**
	 * Logs a message on the log stream.
	 * 
	 * @param s
	 *            The message string to be logged
	 */
	public static void log(String s) {
		// DriverManager writes the message only when a log writer is set; otherwise it is dropped.
		DriverManager.println(s);
	}


} // class NdDbConnection
