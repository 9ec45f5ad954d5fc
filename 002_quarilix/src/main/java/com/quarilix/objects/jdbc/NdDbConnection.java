/*
 * Wraps one JDBC Connection and counts how many callers have opened it: openConnection connects on
 * the first call and afterwards only raises openCount, while closeConnection really closes once
 * the count returns to zero. A connection comes first from registered NdDbMapConnectionProvider
 * objects and otherwise from DriverManager using NdDbConnectionInfo; only DriverManager
 * connections are rolled back and closed here. Most JDBC methods pass straight to the wrapped
 * Connection. Static registries of connection providers and pool providers are shared by all
 * instances, and a default pool provider is registered when the class loads.
 */
package com.quarilix.objects.jdbc;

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

/**
 * <pre>
 *	A class representing a single connection to a database.
 * </pre>
 */
public class NdDbConnection
{
  private NdDbConnectionInfo connectionInfo = null;
  private Connection connection = null;
  /**
   * True only when connect got the connection from DriverManager; decides whether closeConnection
   * rolls it back and closes it.
   */
  private boolean ownConnection = true;
  /**
   * Number of openConnection calls not yet matched by closeConnection, never below zero.
   */
  private int openCount = 0;
  /**
   * Cached result of getVendor; -1 until a vendor is detected.
   */
  private int vendor = -1;
  private boolean opened = false;
  private NdDbConnectionPool connectionPool = null;
  private static String logPrefix = "DbConnection: ";

  /**
   * getVendor stores these codes as the plain literals -1, 0, 1, 2, 3 and 9, so the two must stay
   * in step.
   */
  public static final int NODRIVER = -1;

  public static final int ORACLE = 0;

  public static final int SYBASE = 1;

  public static final int ODBC = 2;

  public static final int DB2 = 3;

  public static final int OTHERS = 9;

  NdDbConnection(NdDbConnectionPool connectionPool, NdDbConnectionInfo connectionInfo)
  {
    this.connectionPool = connectionPool;
    this.connectionInfo = connectionInfo;
    this.connection = null;
    this.ownConnection = true;
  }

  /**
   * Wraps a connection that the caller supplies; ownConnection false means closeConnection leaves
   * it open.
   */
  NdDbConnection(NdDbConnectionPool connectionPool, NdDbConnectionInfo connectionInfo, Connection connection)
  {
    this.connectionPool = connectionPool;

    this.connectionInfo = connectionInfo;

    this.connection = connection;

    this.ownConnection = false;
  }

  /**
   * No pool and no connection info, so closeConnection skips its final log line.
   */
  protected NdDbConnection(Connection connection)
  {
    this.connectionPool = null;

    this.connectionInfo = null;

    this.connection = connection;

    this.ownConnection = false;
  }

  public NdDbConnectionInfo getConnectionInfo()
  {
    return this.connectionInfo;
  }

  public NdDbConnectionPool getConnectionPool()
  {
    return this.connectionPool;
  }

  /**
   * Builds one message for the whole warning chain, each link giving SQL state, message and vendor
   * code, and sends it to the DriverManager log.
   */
  private static void logWarnings(SQLWarning warn)
    throws SQLException
  {
    String str = "\n" + NdStrings.lookup("Warning") + "\n\n";

    while (warn != null) {
      str = str + NdStrings.lookup("SQLState") + warn.getSQLState() + "\n";
      str = str + NdStrings.lookup("Message") + warn.getMessage() + "\n";
      str = str + NdStrings.lookup("ErrCode") + warn.getErrorCode() + "\n\n";

      warn = warn.getNextWarning();
    }
    log(str);
  }

  private void loadDriver()
  {
    try
    {
      // Loading the class lets a JDBC driver register itself with DriverManager; any failure,
      // including linkage errors, becomes a DbRuntimeException.
      Class.forName(this.connectionInfo.getDriverStr());
    } catch (Throwable t) {
      throw new DbRuntimeException(NdStrings.formatTwo("CannotLoadDriver", this.connectionInfo.getDriverStr(), t));
    }
  }

  /**
   * Any failure is logged and rethrown as DbRuntimeException; the connection field is assigned
   * only after success, so it keeps its old value on failure.
   */
  private void connect(NdDbMapConnectionKey mapKey)
    throws DbRuntimeException
  {
    SQLWarning warn = null;
    Connection conn = null;
    try {
      loadDriver();

      // A connection from a provider skips all the setup below and is marked as not owned.
      conn = getProviderConnection(mapKey, this.connectionInfo);

      if (conn == null) {
        Properties properties = this.connectionInfo.getProperties();

        // User and password are copied into the properties so the properties form of getConnection
        // still authenticates.
        if (properties != null) {
          String userStr = this.connectionInfo.getUserStr();
          String passwdStr = this.connectionInfo.getPasswdStr();

          if (userStr != null) {
            properties.put("user", userStr);
          }
          if (passwdStr != null) {
            properties.put("password", passwdStr);
          }

          conn = DriverManager.getConnection(this.connectionInfo
            .getDbUrlStr(), properties);
        }
        else {
          conn = DriverManager.getConnection(this.connectionInfo
            .getDbUrlStr(), this.connectionInfo
            .getUserStr(), this.connectionInfo
            .getPasswdStr());
        }

        if (conn != null) {
          // Auto-commit is three-way: 1 turns it on, 0 turns it off, and any other value keeps the
          // driver default; a transaction mode of -1 likewise keeps the default isolation.
          if (this.connectionInfo.getAutoCommit() == 1)
            conn.setAutoCommit(true);
          else if (this.connectionInfo.getAutoCommit() == 0) {
            conn.setAutoCommit(false);
          }

          if (this.connectionInfo.getTransactionMode() != -1) {
            conn.setTransactionIsolation(this.connectionInfo
              .getTransactionMode());
          }
          warn = conn.getWarnings();
          if (warn != null) {
            logWarnings(warn);
          }
        }

        this.ownConnection = true;

        DbLogger.log(logPrefix + 
          NdStrings.formatThree("EstablishedDatabaseConnectionFor", this.connectionInfo.getDriverStr(), this.connectionInfo
          .getDbUrlStr(), this.connectionInfo
          .getUserStr()));
        DbLogger.log(logPrefix + "\t" + 
          NdStrings.formatThree("ConnectionAttributes", new Boolean(conn
          .getAutoCommit()), new Integer(conn
          .getTransactionIsolation()), new Boolean(conn
          .isReadOnly())));
      }
      else
      {
        this.ownConnection = false;
      }
    } catch (Throwable t) {
      DbLogger2.logException(logPrefix + NdStrings.lookup("ProblemConnectingToDatabase"), t);

      throw new DbRuntimeException(t);
    }
    this.connection = conn;
  }

  /**
   * ok is always true; failures surface as the DbRuntimeException from connect. Example: two opens
   * give openCount 2 but connect only once.
   */
  public synchronized boolean openConnection(NdDbMapConnectionKey mapKey)
    throws DbRuntimeException
  {
    boolean ok = true;
    if (isConnectionClosed()) {
      connect(mapKey);
      this.opened = true;
    }
    this.openCount += 1;
    DbLogger.log(logPrefix + (
      ok ? NdStrings.lookup("Succeeded") : 
      NdStrings.lookup("Failed")) + NdStrings.formatThree("EstablishingConnectionForAnd", this.connectionInfo.getDriverStr(), this.connectionInfo.getDbUrlStr(), this.connectionInfo
      .getUserStr()));

    return ok;
  }

  public synchronized boolean openConnection()
    throws DbRuntimeException
  {
    return openConnection((NdDbMapConnectionKey)null);
  }

  /**
   * Example: after two opens, the first close drops openCount to 1 and does nothing else, and the
   * second drops it to 0 and closes. Passing false only decrements, and extra closes keep the
   * count at zero.
   */
  public synchronized void closeConnection(boolean actualIfInMultipleOpens)
    throws DbRuntimeException
  {
    this.openCount -= 1;
    if (this.openCount < 0) {
      this.openCount = 0;
    }
    if ((this.openCount == 0) && (actualIfInMultipleOpens)) {
      try {
        if (this.opened) {
          this.opened = false;
          // A supplied connection is left open and only dropped from this wrapper.
          if (this.ownConnection) {
            // Uncommitted work is rolled back before closing unless auto-commit was configured on;
            // a failed rollback is ignored so the close still happens.
            if (this.connectionInfo.getAutoCommit() != 1) {
              try {
                this.connection.rollback();
              }
              catch (SQLException ignored)
              {
              }
            }

            this.connection.close();
            DbLogger.log(logPrefix + 
              NdStrings.formatThree("ClosedDatabaseConnectionFor", this.connectionInfo.getDriverStr(), this.connectionInfo
              .getDbUrlStr(), this.connectionInfo
              .getUserStr()));
          }
          this.connection = null;
        }
      } catch (Throwable t) {
        DbLogger2.trace(logPrefix + 
          NdStrings.formatFour("ProblemClosingDatabaseConnectionFor", this.connectionInfo.getDriverStr(), this.connectionInfo.getDbUrlStr(), 
          this.connectionInfo.getUserStr(), t));
        throw new DbRuntimeException(t);
      }
    }
    // Logged on every call, whether or not the connection was really closed.
    if (this.connectionInfo != null) {
      DbLogger.log(logPrefix + 
        NdStrings.formatThree("ClosedConnectionFor", this.connectionInfo.getDriverStr(), this.connectionInfo.getDbUrlStr(), this.connectionInfo
        .getUserStr()));
    }
  }

  public synchronized void closeConnection()
    throws DbRuntimeException
  {
    closeConnection(true);
  }

  public synchronized void shutdownConnection()
    throws DbRuntimeException
  {
    // Forcing the count to 1 makes the close below release the connection however many opens are
    // outstanding.
    this.openCount = 1;
    closeConnection(true);
  }

  public synchronized boolean isConnectionClosed()
    throws DbRuntimeException
  {
    return !this.opened;
  }

  /**
   * Detects the vendor once from the first word of the driver name, uppercased; a driver name
   * starting with "Oracle" gives ORACLE (0). Names matching no case fall back to the product name,
   * giving ORACLE or OTHERS. Errors are ignored and leave -1, so detection is retried on the next
   * call; with no connection it returns -1.
   */
  public synchronized int getVendor()
  {
    if ((this.vendor == -1) && (this.connection != null)) {
      try
      {
        String sourceString = new StringTokenizer(
          this.connection.getMetaData().getDriverName())
          .nextToken()
          .toUpperCase();
        if (sourceString.equals("ORACLE")) {
          this.vendor = 0;
        } else if (sourceString.equals("JCONNECT")) {
          this.vendor = 1;
        } else if (sourceString.equals("JDBC-ODBC")) {
          this.vendor = 2;
        } else if (sourceString.indexOf("DB2") > 0) {
          this.vendor = 3;
        }
        else
        {
          String productName = this.connection
            .getMetaData().getDatabaseProductName();

          if ((productName != null) && (productName.equalsIgnoreCase("oracle")))
            this.vendor = 0;
          else
            this.vendor = 9;
        }
      } catch (Throwable t) {
      }
    }
    return this.vendor;
  }

  /**
   * This and the delegating methods below use the wrapped connection directly without checking
   * opened or openCount.
   */
  public synchronized Statement createStatement()
    throws SQLException
  {
    return this.connection.createStatement();
  }

  public synchronized PreparedStatement prepareStatement(String sql)
    throws SQLException
  {
    return this.connection.prepareStatement(sql);
  }

  public synchronized CallableStatement prepareCall(String sql)
    throws SQLException
  {
    return this.connection.prepareCall(sql);
  }

  public synchronized String nativeSQL(String sql)
    throws SQLException
  {
    return this.connection.nativeSQL(sql);
  }

  public synchronized void setAutoCommit(boolean autoCommit)
    throws SQLException
  {
    this.connection.setAutoCommit(autoCommit);
  }

  public synchronized boolean getAutoCommit()
    throws SQLException
  {
    return this.connection.getAutoCommit();
  }

  public synchronized void commit()
    throws SQLException
  {
    this.connection.commit();
  }

  public synchronized void rollback()
    throws SQLException
  {
    this.connection.rollback();
  }

  public synchronized DatabaseMetaData getMetaData()
    throws SQLException
  {
    return this.connection.getMetaData();
  }

  public synchronized void setReadOnly(boolean readOnly)
    throws SQLException
  {
    this.connection.setReadOnly(readOnly);
  }

  public synchronized boolean isReadOnly()
    throws SQLException
  {
    return this.connection.isReadOnly();
  }

  public synchronized void setCatalog(String catalog)
    throws SQLException
  {
    this.connection.setCatalog(catalog);
  }

  public synchronized String getCatalog()
    throws SQLException
  {
    return this.connection.getCatalog();
  }

  public synchronized void setTransactionIsolation(int level)
    throws SQLException
  {
    this.connection.setTransactionIsolation(level);
  }

  public synchronized int getTransactionIsolation()
    throws SQLException
  {
    return this.connection.getTransactionIsolation();
  }

  public synchronized SQLWarning getWarnings()
    throws SQLException
  {
    return this.connection.getWarnings();
  }

  public synchronized void clearWarnings()
    throws SQLException
  {
    this.connection.clearWarnings();
  }

  /**
   * Maps the JDBC name onto the counted closeConnection, so the connection stays open while other
   * opens remain.
   */
  public synchronized void close()
    throws SQLException
  {
    closeConnection();
  }

  public synchronized boolean isClosed()
    throws SQLException
  {
    return isConnectionClosed();
  }

  /**
   * Consulted in order by getProviderConnection; registration inserts at the front, so the newest
   * provider is asked first.
   */
  private static Vector connectionProviders = new Vector();

  public static void registerConnectionProvider(NdDbMapConnectionProvider connectionProvider)
  {
    synchronized (connectionProviders) {
      connectionProviders.insertElementAt(connectionProvider, 0);
    }
  }

  public static void unregisterConnectionProvider(NdDbMapConnectionProvider connectionProvider)
  {
    synchronized (connectionProviders) {
      connectionProviders.removeElement(connectionProvider);
    }
  }

  /**
   * Returns the first non-null connection a provider gives, or null so connect falls back to
   * DriverManager. Providers are called while the registry lock is held.
   */
  private static Connection getProviderConnection(NdDbMapConnectionKey mapKey, NdDbConnectionInfo connectionInfo)
  {
    Connection connection = null;
    synchronized (connectionProviders) {
      for (int i = 0; i < connectionProviders.size(); i++) {
        connection = ((NdDbMapConnectionProvider)connectionProviders.elementAt(i))
          .getConnection(mapKey, connectionInfo);

        if (connection != null) {
          break;
        }
      }
    }
    return connection;
  }

  private static Vector connectionPoolProviders = new Vector();

  public static void registerConnectionPoolProvider(NdDbConnectionPoolProvider connectionPoolProvider)
  {
    synchronized (connectionPoolProviders) {
      connectionPoolProviders.insertElementAt(connectionPoolProvider, 0);
    }
  }

  public static void unregisterConnectionPoolProvider(NdDbConnectionPoolProvider connectionPoolProvider)
  {
    synchronized (connectionPoolProviders) {
      connectionPoolProviders.removeElement(connectionPoolProvider);
    }
  }

  /**
   * Copies the registry under its lock and queries providers outside it. A pool is used only when
   * its connection info equals the requested one, and null is returned when no pool matches.
   */
  static NdDbConnection checkOutPooledConnection(NdDbMapClassKey key, NdDbConnectionInfo connectionInfo)
    throws DbRuntimeException
  {
    NdDbConnection connection = null;
    NdDbConnectionPoolProvider[] listenerArray = null;

    synchronized (connectionPoolProviders) {
      listenerArray = new NdDbConnectionPoolProvider[connectionPoolProviders
        .size()];
      connectionPoolProviders.copyInto(listenerArray);
    }

    if (listenerArray != null) {
      for (int i = 0; (connection == null) && (i < listenerArray.length); i++) {
        NdDbConnectionPool connectionPool = listenerArray[i]
          .getConnectionPool(connectionInfo);

        if (connectionPool.getConnectionInfo().equals(connectionInfo)) {
          connection = connectionPool.checkOutConnection(key);
        }
      }
    }
    return connection;
  }

  /**
   * Relies on the connection having come from a pool; getConnectionPool returns null for one built
   * without a pool.
   */
  static void returnPooledConnection(NdDbMapClassKey key, NdDbConnection connection)
    throws DbRuntimeException
  {
    connection.getConnectionPool().checkBackConnection(key, connection);
  }

  static void removePooledConnection(NdDbMapClassKey key, NdDbConnection connection)
    throws DbRuntimeException
  {
    connection.getConnectionPool().removeConnection(key, connection);
  }

  public static void cleanUpConnectionPoolProviders()
  {
    NdDbConnectionPoolProvider[] listenerArray = null;

    synchronized (connectionPoolProviders) {
      listenerArray = new NdDbConnectionPoolProvider[connectionPoolProviders
        .size()];
      connectionPoolProviders.copyInto(listenerArray);
    }

    if (listenerArray != null)
      for (int i = 0; i < listenerArray.length; i++)
        listenerArray[i].cleanUpPools();
  }

  /**
   * Resets the pools of every current provider, then empties the registry, which also drops the
   * default provider added by the static block.
   */
  public static void resetConnectionPoolProviders()
  {
    NdDbConnectionPoolProvider[] listenerArray = null;

    synchronized (connectionPoolProviders) {
      listenerArray = new NdDbConnectionPoolProvider[connectionPoolProviders
        .size()];
      connectionPoolProviders.copyInto(listenerArray);
    }

    if (listenerArray != null) {
      for (int i = 0; i < listenerArray.length; i++) {
        listenerArray[i].resetPools();
      }
    }
    connectionPoolProviders = new Vector();
  }

  /**
   * Ensures a default pool provider exists before any pooled connection can be checked out.
   */
  static
  {
    registerConnectionPoolProvider(new NdDbDefConnectionPoolProvider());
  }

  public static void setLogStream(PrintStream out)
  {
    if (out != null)
      DriverManager.setLogStream(out);
    else
      DriverManager.setLogStream(null);
  }

  public static PrintStream getLogStream()
  {
    return DriverManager.getLogStream();
  }

  /**
   * Writes through DriverManager, which prints only when a log stream or writer is set;
   * logWarnings reports through this.
   */
  public static void log(String message)
  {
    DriverManager.println(message);
  }
}
