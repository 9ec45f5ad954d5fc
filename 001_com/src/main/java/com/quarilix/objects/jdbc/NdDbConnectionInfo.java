package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdEditableObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Encapsulates all information related to a JDBC connection. Doesn't know how
 * to create a connection, that is left to NdDbConnection.
 * 
 */
public class NdDbConnectionInfo implements NdEditableObject, Serializable, Cloneable{

/**
 * Default values apply before customizers run, so a registered customizer can override any of
 * them, including the 10000-row fetch block size.
 */
public NdDbConnectionInfo(){
	this.name = null;
	this.dbUrlStr = null;
	this.userStr = null;
	this.passwdStr = null;
	this.autoCommit = AUTOCOMMIT_UNDEFINED;
	this.transactionMode = TRANSACTION_UNDEFINED;
	this.useUserInfo = false;
	this.properties = null;
    this.fetchBlockSize = 10000;
    this.readOnly = false;
	this.encryptionManager = null;
    this.cipherName = null;
    this.cipherParameterFactory = null;
    this.cipherProvider = null;
    // Customizers run last, after every field is set, and see the finished defaults.
    applyCustomizers(this);
}

/**
 * 
 * @param name						name of connection
 * @param driverStr					JDBC driver class name
 * @param dbUrlStr					url for this connection
 * @param userStr					user name for connection
 * @param passwdStr					password for connection
 * @param autoCommit				auto commit mode, or AUTOCOMMIT_UNDEFINED
 * @param transactionMode			transaction mode, or TRANSACTION_UNDEFINED
 * @param useUserInfo				flag as to whether or not to use user name & password when connecting
 * @param classLoadingContext       classLoadingContext where JDBC Drivers will be loaded
 */
public NdDbConnectionInfo(	String name,
						String driverStr,
						String dbUrlStr,
						String userStr,
						String passwdStr,
						int autoCommit,
						int transactionMode,
						boolean useUserInfo,
                        NdClassLoadingContext classLoadingContext){

	// Unlike the no-arg constructor, this leaves the encryption fields at their declared defaults
	// and does not reset them.
	this.name = name;
	this.driverStr = driverStr;
	this.dbUrlStr = dbUrlStr;
	this.userStr = userStr;
	this.passwdStr = passwdStr;
	this.autoCommit = autoCommit;
	this.transactionMode = transactionMode;
	this.useUserInfo = useUserInfo;
	this.properties = null;
    this.fetchBlockSize = 10000;
    this.readOnly = false;
    this.classLoadingContext = classLoadingContext;

    applyCustomizers(this);
}


/**
 * Copies every field through merge, including a clone of the properties, and does not run the
 * registered customizers.
 */
public NdDbConnectionInfo(NdDbConnectionInfo cInfo){
    merge(cInfo);
}


public String getName() {
	return name;
}


public void setName(String name) {
	this.name = name;
}


public String getDriverStr() {
	return driverStr;
}

public void setDriverStr(String driverStr) {
	this.driverStr = driverStr;
}


public String getDbUrlStr() {
	return dbUrlStr;
}


public void setDbUrlStr(String dbUrlStr) {
	this.dbUrlStr = dbUrlStr;
}


/**
 * Returns the text after the last ':' in the URL. For example, "jdbc:odbc:Sales" gives "Sales".
 * Returns null when the URL is null.
 */
public String getDataSourceStr() {
	String dsStr = null;
	if (dbUrlStr != null){
		// let's get last token of "tokens" (ugly but works)
		StringTokenizer strTok = new StringTokenizer(dbUrlStr);
		while (strTok.hasMoreTokens()){
			// The first call splits on whitespace and later calls on ':', so the loop keeps only
			// the final token.
			dsStr = strTok.nextToken(":");
		}
	}
	return dsStr;
}


/**
 * Returns null unless user info is enabled on this instance or forced globally through
 * setForceUseUserInfo.
 */
public String getUserStr() {
	String str = null;
	if (forceUseUserInfo || useUserInfo)
		str = userStr;
	return str;
}


public void setUserStr(String userStr) {
	this.userStr = userStr;
}


/**
 * Uses the same gating as getUserStr, so the stored password is hidden unless user info is enabled
 * or forced.
 */
public String getPasswdStr() {
	String str = null;
	if (forceUseUserInfo || useUserInfo)
		str = passwdStr;
	return str;
}


public void setPasswdStr(String passwdStr) {
	this.passwdStr = passwdStr;
}


public int getAutoCommit() {
	return autoCommit;
}


public void setAutoCommit(int autoCommit) {
	this.autoCommit = autoCommit;
}

/**
 * Gets transaction Mode
 */
public int getTransactionMode() {
	return transactionMode;
}


/**
 * Sets transaction mode. One of TRANSACTION_UNDEFINED, TRANSACTION_NONE,
 * TRANSACTION_READ_UNCOMMITTED, TRANSACTION_READ_COMMITTED,
 * TRANSACTION_REPEATABLE_READ, TRANSACTION_SERIALIZABLE
 */
public void setTransactionMode(int transactionMode) {
	this.transactionMode = transactionMode;
}

public void setPropertyValue(String name, String value){
	if (properties == null){
		properties = new Properties();
	}
	properties.put(name,value);
}


public String getPropertyValue(String name){
	String p = null;
	if (properties != null){
		p = (String)properties.get(name);
	}
	return p;
}


public Properties getProperties(){
	return properties;
}


/**
 * A null argument is ignored, so this method cannot clear existing properties. The stored copy is
 * a clone, so later changes to the caller's object do not affect it.
 */
public void setProperties(Properties ps){
	if (ps != null){
		this.properties = (Properties)ps.clone();
	}
}


public boolean getUseUserInfo(){
	return useUserInfo;
}


public void setUseUserInfo(boolean yes){
	useUserInfo = yes;
}


public NdClassLoadingContext getClassLoadingContext() {
    return this.classLoadingContext;
}


/**
 * This flag is static, so it changes the user and password getters of every instance at once.
 */
public static void setForceUseUserInfo(boolean forceUseUserInfo) {
	NdDbConnectionInfo.forceUseUserInfo = forceUseUserInfo;
}


public int getFetchBlockSize() {
	return fetchBlockSize;
}


public void setFetchBlockSize(int fetchBlockSize) {
	this.fetchBlockSize = fetchBlockSize;
}


public boolean isReadOnly() {
	return readOnly;
}


public void setReadOnly(boolean readOnly) {
	this.readOnly = readOnly;
}


/**
 * Prints the raw fields, including the password, whatever the useUserInfo setting.
 */
public String toString(){
	return "Name: "+name+
			" Driver: "+driverStr+
			" DbUrl: "+dbUrlStr+
			" User: "+userStr+
			" Pass: "+passwdStr;
}


/**
 * Shallow copy, except that properties are cloned so the copy can change its own properties
 * without touching the original.
 */
public Object clone()
{
	Object clonedConnectionInfo = null;
	try
	{
		clonedConnectionInfo = super.clone();
		NdDbConnectionInfo connectionInfo = (NdDbConnectionInfo) clonedConnectionInfo;
		if (this.properties != null)
		{
			connectionInfo.properties = (Properties) this.properties.clone();
		}
	}
	catch (CloneNotSupportedException ce)
	{
		throw new DbException(ce);
	}
	
	return clonedConnectionInfo;
}


/**
 * Properties are replaced only when the source has some; otherwise the current properties remain.
 * Encryption references are shared, not copied.
 */
public void merge(Object object)
{
	// Throws ClassCastException if the object is not an NdDbConnectionInfo.
	NdDbConnectionInfo connectionInfo = (NdDbConnectionInfo) object;
	
	this.name = connectionInfo.name;
	this.driverStr = connectionInfo.driverStr;
	this.dbUrlStr = connectionInfo.dbUrlStr;
	this.userStr = connectionInfo.userStr;
	this.passwdStr = connectionInfo.passwdStr;
	this.autoCommit = connectionInfo.autoCommit;
	this.transactionMode = connectionInfo.transactionMode;
	this.useUserInfo = connectionInfo.useUserInfo;
    this.fetchBlockSize = connectionInfo.fetchBlockSize;
    this.readOnly = connectionInfo.readOnly;
	this.convertNull = connectionInfo.convertNull;
    this.classLoadingContext = connectionInfo.classLoadingContext;

    this.encryptionManager = connectionInfo.encryptionManager;
    this.cipherName = connectionInfo.cipherName;
    this.cipherParameterFactory = connectionInfo.cipherParameterFactory;
    this.cipherProvider = connectionInfo.cipherProvider;

	if (connectionInfo.properties != null){
		this.properties = (Properties)connectionInfo.properties.clone();
	}
}

/**
 * Sets a PrintStream to use for debugging
 */
public static void setLogStream(Object logStream) {
    NdDbConnection.setLogStream((PrintStream)logStream);
}

/**
 * Returns PrintStream being used for logging.
 */
public Object getLogStream() {
    return NdDbConnection.getLogStream();
}

/**
 * Logs a message through NdDbConnection.
 * @param msg - message to log
 */
public static void log(String msg) {
    NdDbConnection.log(msg);
}

/**
 * NdEncryptionManager to encrypt/decrypt data end to end
 */
public com.quarilix.util.crypto.NdEncryptionManager getEncryptionManager() {
    return this.encryptionManager;
}

public void setEncryptionManager(com.quarilix.util.crypto.NdEncryptionManager encryptionManager) {
    this.encryptionManager = encryptionManager;
}

public String getCipherName() {
    return this.cipherName;
}

public void setCipherName(String cipherName) {
    this.cipherName = cipherName;
}

public String getCipherParameterFactory() {
    return this.cipherParameterFactory;
}

public void setCipherParameterFactory(String cipherParameterFactory) {
    this.cipherParameterFactory = cipherParameterFactory;
}

public String getCipherProvider() {
    return this.cipherProvider;
}

public void setCipherProvider(String cipherProvider) {
    this.cipherProvider = cipherProvider;
}

/**
 * Used to map NULL to all database returns.
 * @param convertNull
 */
public void setConvertNull(boolean convertNull) {
	this.convertNull = convertNull;
}

/**
 * This returns if NULL DataBase values will be mapped.
 */
public boolean getConvertNull() {
	return convertNull;
}

/**
 * Provide a means for users to customize the behavior of DbConnectionInfo.
 * @param customizer An implementation of DbConnectionInfoCustomizer to be applied to existing
 * registered customizers; any new instances of DbConnectionInfo will be run through this
 * customizer as well.
 */
static public void registerConnectionInfoCustomizer(NdDbConnectionInfoCustomizer customizer)
{
    synchronized(customizerLock)
    {
	if (customizers == null)
	{
		customizers = new Vector();
	}
	// The newest customizer goes first, so it runs before older ones and older ones may override
	// its changes.
	customizers.insertElementAt(customizer, 0);
    }

}


/**
 * Unregister the connection-info customizer so that any subsequent instances of
 * DbConnectionInfo will be devoid of this customizer from hereon.
 * @param customizer Previously applied customizer.
 */
static public void unregisterConnectionInfoCustomizer(NdDbConnectionInfoCustomizer customizer)
{
    synchronized(customizerLock)
    {
	// Throws NullPointerException if no customizer was ever registered, because the vector is
	// created lazily.
	customizers.removeElement(customizer);
    }

}


/**
 * This method is invoked from the constructor of DbConnectionInfo.
 * It applies user-defined customizations to instances of this class.
 * The customizations can be registered by using the method 
 * <i>registerConnectionInfoCustomizer()</i>
 * @param connectionInfo An instance of DbConnectionInfo which needs to undergo the user's
 * customization.
 */
static private void applyCustomizers(NdDbConnectionInfo connectionInfo)
{
    // The list is snapshotted under the lock, and customizers run outside it so they can register
    // or unregister without deadlock.
    NdDbConnectionInfoCustomizer[] customizerArray = null;
    synchronized(customizerLock)
	{
		if (customizers != null)
		{
			customizerArray = new NdDbConnectionInfoCustomizer[customizers.size()];
			customizers.copyInto(customizerArray);
		}
    }
    if (null != customizerArray)
    {
		for (int i=0; i<customizerArray.length; ++i)
			customizerArray[i].customizeConnectionInfo(connectionInfo);
    }
}

// auto-commit modes
public static final int AUTOCOMMIT_UNDEFINED = -1;
public static final int AUTOCOMMIT_OFF = 0;
public static final int AUTOCOMMIT_ON = 1;

// transaction modes
public static final int TRANSACTION_UNDEFINED = -1;
/**
 * These mirror java.sql.Connection isolation levels, while -1 means the driver default is left
 * untouched.
 */
public static final int TRANSACTION_NONE = java.sql.Connection.TRANSACTION_NONE;
public static final int TRANSACTION_READ_UNCOMMITTED = java.sql.Connection.TRANSACTION_READ_UNCOMMITTED;
public static final int TRANSACTION_READ_COMMITTED = java.sql.Connection.TRANSACTION_READ_COMMITTED;
public static final int TRANSACTION_REPEATABLE_READ = java.sql.Connection.TRANSACTION_REPEATABLE_READ;
public static final int TRANSACTION_SERIALIZABLE = java.sql.Connection.TRANSACTION_SERIALIZABLE;

static final long serialVersionUID = -8421331113011847866L;

private String name;
private String driverStr;
private String dbUrlStr;
private String userStr;
private String passwdStr;
private int autoCommit;
private int transactionMode;
private Properties properties;
private boolean useUserInfo;
private static boolean forceUseUserInfo = false;
private int fetchBlockSize;
private boolean readOnly;
private NdClassLoadingContext classLoadingContext;
private boolean convertNull = true;

// customization-related fields.
private static Object customizerLock = new Object();
private static Vector customizers = null;
NdEncryptionManager encryptionManager = null;
private String cipherName;
  
private String cipherParameterFactory;

private String cipherProvider;
  
}
