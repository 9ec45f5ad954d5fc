/*
 * Holds one pooled NdDbConnection and runs SQL statements and schema metadata reads against it. A
 * caller builds a query, update, call or update-call handle with createQuery, createUpdate,
 * createCall or createUpdateCall. Each handle wraps an inner NdDbStatementHandle subclass, which
 * rewrites quoted ':name' parameters into '?' placeholders when it is built; the public prepare,
 * execute, getNextResults and delete methods cast the handle's object back and delegate to it.
 * Execution locks the connection object, takes bound values by name from the BoundValueSet given
 * to setStatementBoundValueProvider, and for callable statements writes output values back to it.
 * The metadata methods read DatabaseMetaData with vendor-specific adjustments, log failures and
 * rethrow them as DbException. The connection comes from a constructor, is opened by init and is
 * released by end or endClose.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdObjectHandle;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;

import java.io.CharArrayReader;
import java.io.StreamTokenizer;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds a connection to a database and acts as the central point for requests to the database.
 */
public class NdDbServer {

	/**
	 * Appended to the "cannot retrieve" messages that the metadata methods throw when no
	 * connection is held.
	 */
	private static final String notConnectedMessage = NdStrings.lookup("AreNotConnectedToDatabase");
	/**
	 * Logged by execute2 when the connection cannot create a plain statement for an
	 * unparameterized text.
	 */
	private static final String cannotCreateStatementMessage = NdStrings.lookup("CannotCreateStatement");
    /**
     * Read once at class load, and only the exact string "true" turns tracking on. When it is on,
     * isTrackedStatement reports true for any handle with a prepared statement, and the delete
     * methods then leave such statements open unless told this is the last statement.
     */
    private static final boolean trackPreparedStatements = "true".equals(NdSystemProperties.getSystemProperty("com.quarilix.objects.jdbc.trackpreparedstatements"));

    /**
     * Key given to the connection-info constructors; it stays null when the server is built from
     * an existing connection or with the one-argument connectionInfo constructor. getNextResults2
     * reads the map class column infos through it when re-reading decimal values.
     */
    private NdDbMapClassKey dbMapClassKey;
    /**
     * Written in place of a null bound value in the comma-separated value list that
     * executeWithValues logs.
     */
    private static final String nullText = "null";
    // When not disabled, NUMERIC columns without decimal digits are reported as BIGINT for the Attunity driver
    private static final boolean disableNumericBigintConvert = NdSystemProperties.getBooleanSystemProperty("nd.disableNumericBigintConvert");

	/**
	 * Each of these builders fills one NdStrings message with the statement text or method name it
	 * is given, so log and exception texts are worded the same everywhere.
	 */
	private String prepareFailureMessage(String statementText) {
		return NdStrings.format("CannotPrepareStatement", statementText);
	}

	private String setUpFailureMessage(String statementText) {
		return NdStrings.format("CannotSetUpPreparedQuery", statementText);
	}

	private String updateFailureMessage(String statementText) {
		return NdStrings.format("CannotExecuteUpdateQuery", statementText);
	}

	private String connectionRequiredMessage(String methodName) {
		return NdStrings.format("CanCallOnlyIfHaveSuppliedConnection", methodName);
	}

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------

	private void initConnection(NdDbConnectionInfo connectionInfo, NdDbMapClassKey dbMapClassKey) {
        // The connection checked out of the pools for this key and info stays with this server
        // until end returns it or endClose removes it.
        connection = NdDbConnection.checkOutFromPools(dbMapClassKey, connectionInfo);
        this.dbMapClassKey = dbMapClassKey;
	}

    /**
     * Takes the connection as given, with no pool checkout, so dbMapClassKey stays null for
     * servers built this way.
     */
    private void setConnection(NdDbConnection conn) {
        connection = conn;
    }

	/**
	 * Checks a connection out of the pools at once; it is not opened until init is called.
	 */
	public NdDbServer( NdDbConnectionInfo connectionInfo, NdDbMapClassKey dbMapClassKey ) {
		initConnection( connectionInfo, dbMapClassKey );
	}

	/**
	 * Uses a null map class key, so statements created later resolve their SQL text without
	 * parameter names.
	 */
	public NdDbServer( NdDbConnectionInfo connectionInfo ) {
		this( connectionInfo, null );
	}

	/**
	 * Wraps a connection the caller already owns; init, end and endClose still act on it through
	 * the pool methods.
	 */
	public NdDbServer( NdDbConnection connection ) {
        setConnection( connection );
	}

    /**
     * Empty on purpose in effect: nothing is released when the server is collected, so the
     * connection goes back only through end or endClose.
     */
    protected void finalize() {
    }

	/**
	 * Builds a label of the form name[driver,url,user] for log messages; with no name the
	 * looked-up "Unamed" text is used, e.g. driver D, url U and user X give that text followed by
	 * [D,U,X]. It dereferences the connection, so it must only run while one is held.
	 */
	private String connectionDescription() {
		NdDbConnectionInfo connInfo = getConnectionInfo();

		String desc;

		desc = connInfo.getName();
		if ( desc == null ) {
			desc = NdStrings.lookup("Unamed");
		}

		desc += "[" + connInfo.getDriverStr() + ",";

		desc += connInfo.getDbUrlStr() + ",";

		desc += connInfo.getUserStr() + "]";
		
		return desc;
	}
	// ------------------------------------------------------------------------
	// Initialization and closing
	// ------------------------------------------------------------------------

	public synchronized boolean init(NdDbMapConnectionKey dbMapConnectionKey) {
        // A server whose connection was already released by end or endClose cannot be reopened
        // here.
        if ( connection == null ) {
            throw new DbException( connectionRequiredMessage( "NdDbServer.init") );
        }
        // Returns whatever openConnection reports; the key is null when the no-argument init is
        // used.
        return connection.openConnection(dbMapConnectionKey);
    }

	public synchronized boolean init() {
		return init(null);
	}

	/**
	 * Unlike end, removes the connection from its pool instead of returning it for reuse. Both
	 * methods clear the field, so any later call that needs the connection fails.
	 */
	public synchronized void endClose( NdDbMapClassKey dmcKey ) {
		if ( connection == null ) {
			throw new DbException( connectionRequiredMessage( "NdDbServer.end") );
		}
        // The pool is told first; the field is cleared only if removeFromPool returns normally.
        NdDbConnection.removeFromPool( dmcKey, connection );
        connection = null;
	}

	/**
	 * Hands the connection back to its pool for reuse and drops this server's reference to it.
	 */
	public synchronized void end( NdDbMapClassKey dmcKey ) {
		if ( connection == null ) {
			throw new DbException( connectionRequiredMessage( "NdDbServer.end") );
		}
        NdDbConnection.returnToPool( dmcKey, connection );
        connection = null;
	}
	
	/**
	 * Passes a null map class key to the pool.
	 */
	public synchronized void end() {
		end(null);
	}

    /**
     * Throws NullPointerException once end or endClose has cleared the connection.
     */
    public NdDbConnectionInfo getConnectionInfo() {
        return connection.getConnectionInfo();
    }

    /**
     * May return null after the connection was released.
     */
    public NdDbConnection getConnection() {
        return connection;
    }

	// ------------------------------------------------------------------------
	// Statement methods
	// ------------------------------------------------------------------------

    /**
     * Common behavior of the statements handled by NdDbServer: queries, updates, calls and update calls.
     * The subclasses NdDbQueryStatement, NdDbUpdateStatement, NdDbCallStatement and NdDbUpdateCallStatement
     * define how each kind of statement is created and executed.
     */
	abstract class NdDbStatementHandle {

		/**
		 * Resolved once in the constructor; resolveSqlText does nothing when this is already set.
		 */
		private String sqlText = null;
        /**
         * Map class parameter names in the order their '?' placeholders appear in sqlText, one
         * entry per occurrence, so a name used twice is listed twice. It stays null when no
         * parameter matched, and getBoundValues then returns null.
         */
        private String boundParamNames[];
	    /**
	     * Source of the raw SQL text, read through getColumnName.
	     */
	    protected SimpleColumnSpec sqlSource;
		/**
		 * Set by prepare2 and cleared by closeStatement when that statement is closed; execute2
		 * uses it when present and otherwise runs the text on a plain statement.
		 */
		protected PreparedStatement preparedStatement;
        /**
         * Statement of the latest execution, either preparedStatement or a plain statement made in
         * execute2; a plain one is closed when the next execution replaces it.
         */
        protected Statement statement;
        /**
         * Update count of update statements; set to -1 before every execution and again after a
         * failed one, so -1 also means "not executed".
         */
        private int executionStatus;
        /**
         * Result set of the latest query or call execution; it is closed before the next execution
         * and read by getNextResults2.
         */
        private ResultSet resultSet;
            // Cached meta information of the current result set.
		private ResultMetaInfo resultMetaInfo;

        // Context of the map class key; used as key when tracking prepared statements.
		private com.quarilix.objects.base.NdObjectHandle objectHandle;

		/**
		 * The context handle of the key becomes the tracking key, and the SQL text is resolved
		 * against the key's map class; a null key gives neither.
		 */
		NdDbStatementHandle( NdDbMapClassKey dbMapClassKey, SimpleColumnSpec sqlSource ) {
			this.objectHandle = dbMapClassKey != null ? dbMapClassKey.getContext() : null;
            this.sqlSource = sqlSource;
            resolveSqlText( dbMapClassKey != null ? dbMapClassKey.getDbMapClass() : null );
		}

        /**
         * Rewrites the source text only when it contains a colon. The text is tokenized so that
         * quoted ':name' literals naming a map class parameter become '?' and their names are
         * collected in order; every other token is written back with a leading space.
         */
        private void resolveSqlText(NdDbMapClass dbMapClass) {
            if ( sqlText == null ) {
                String theText = sqlSource.getColumnName();
                try {

                    // Texts without a colon are used exactly as given, and boundParamNames stays
                    // null.
                    if (theText.indexOf(":") > -1) {
                        // Replaces quoted ':name' parameters of the map class by '?' placeholders.
                        // A StreamTokenizer is used because it can parse quoted strings.

                        StringBuffer resolvedText = new StringBuffer();
                        Vector boundParamV = null;

                        // SQL takes a backslash in a literal as it stands, but the tokenizer reads
                        // it as an escape; doubled here, it reads back as the one backslash.
                        char chars[] = theText.replace("\\", "\\\\").toCharArray();
                        CharArrayReader charsReader = new CharArrayReader(chars);
                        StreamTokenizer tokenizer = new StreamTokenizer(charsReader);

                        // resetSyntax makes every character ordinary; the calls below then mark
                        // nearly all printable characters as word characters, control characters
                        // and the space as whitespace, and the single quote as the string
                        // delimiter. A space is marked both ways, so it is skipped before a token
                        // starts but continues a word once one has begun; most text outside quotes
                        // on a line therefore comes back as one long word.
                        tokenizer.resetSyntax();        
                        tokenizer.wordChars('a','z');
                        tokenizer.wordChars('A','Z');
                        // Characters 160 to 255 also join words.
                        tokenizer.wordChars(128 + 32, 255);
                        tokenizer.whitespaceChars(0, ' ');
                            // Make sure characters I'm interested in are part of tokens
                        tokenizer.wordChars(';',';');
                        tokenizer.wordChars(',',',');
                        tokenizer.wordChars('-','-');
                        tokenizer.wordChars('"','"');
                        tokenizer.wordChars('*','*');
                        tokenizer.wordChars('<','<');
                        tokenizer.wordChars('>','>');
                        tokenizer.wordChars('&','&');
                        tokenizer.wordChars('(','(');
                        tokenizer.wordChars(':',':');
                        tokenizer.wordChars('?','?');
                        tokenizer.wordChars('+','+');
                        tokenizer.wordChars('/','/');
                        tokenizer.wordChars('>','>');
                        tokenizer.wordChars('|','|');
                        tokenizer.wordChars(')',')');
                        tokenizer.wordChars('%','%');
                        tokenizer.wordChars('\'','\'');
                        tokenizer.wordChars('_','_');
                        tokenizer.wordChars(' ',' ');
                        tokenizer.wordChars('=','=');
                        tokenizer.wordChars('^','^');
                        tokenizer.wordChars('[','[');
                        tokenizer.wordChars('@','@');
                        tokenizer.wordChars('$','$');
                        tokenizer.wordChars(']',']');
                        tokenizer.wordChars('~','~');
                        tokenizer.wordChars('#','#');
                        tokenizer.wordChars('\\','\\');
                        tokenizer.wordChars('!','!');
                        tokenizer.wordChars('.','.');
                        tokenizer.wordChars('{','{');
                        tokenizer.wordChars('}','}');

                        // parseNumbers marks digits, '.' and '-' as numeric; a token that starts
                        // with one of them is read as a number with sval null and is written from
                        // nval, a double, so a token 10 comes back as " 10.0". Inside a word these
                        // characters simply continue the word.
                        tokenizer.parseNumbers();
                        // A single quote delimits a string whose content, without the quotes, is
                        // returned in sval with ttype set to the quote; backslashes inside it are
                        // read as escapes, which is why they were doubled beforehand.
                        tokenizer.quoteChar('\'');

                        // Reads the first token before the loop so that the loop condition can
                        // check for end of input.
                        int token = tokenizer.nextToken();
                        // Line of the quoted token just read, or -1 after any other token.
                        int quotedLine = -1;
                        
                        while ( token != StreamTokenizer.TT_EOF ) {
                            // A null sval marks a numeric token.
                            if (tokenizer.sval != null) {

                                // Only a quoted literal whose content starts with a colon can be a
                                // parameter, e.g. ':custId'.
                                if (   (tokenizer.ttype == '\'') && tokenizer.sval.startsWith(":")) {

                                    boolean found = false;

                                    // Without a map class (the default instance) there are no parameter names.
                                    String [] boundParamNames = dbMapClass != null ? dbMapClass.getParamNames() : new String[0];
                                    // Matching is exact and case-sensitive against ":" plus each
                                    // name, and the first match wins; with no map class the name
                                    // list is empty and nothing matches.
                                    for ( int i = 0; i < boundParamNames.length; i++ ) {
                                        if ( tokenizer.sval.equals(":" + boundParamNames[i]) ) {
                                            if (boundParamV == null) {
                                                boundParamV = new Vector();
                                            }
                                            // The name is stored without its colon, so ':custId'
                                            // adds custId.
                                            boundParamV.addElement(tokenizer.sval.substring(1, tokenizer.sval.length()));
                                            // The whole quoted literal is replaced by one
                                            // placeholder, so its position in the text gives its
                                            // bind index.
                                            resolvedText.append(" ?");
                                            found = true;
                                            break;
                                        }
                                    }
                                    // An unknown name stays a quoted literal, so ':other' is
                                    // written back as ' ':other''.
                                    if (! found) {
                                        resolvedText.append(" '" + tokenizer.sval + "'");
                                    }

                                } else {
                                    if (tokenizer.ttype == '\'') {
                                        // The tokenizer ends a literal at a doubled quote and reads
                                        // the rest as a second literal on the same line; written
                                        // without a space between, the two join as they were.
                                        resolvedText.append((quotedLine == tokenizer.lineno() ? "'" : " '") + tokenizer.sval + "'");
                                    }
                                    else {

                                        // else append tokenizer value
                                        resolvedText.append(" " + tokenizer.sval.replace("\\\\", "\\"));
                                    }
                                }

                            } else {
                                // Written from the double nval, so 5 becomes " 5.0".
                                resolvedText.append(" " + tokenizer.nval);
                            }
                            // Remembered for the next token so that a literal split at a doubled
                            // quote is written back joined; e.g. 'it''s' reads as literals it and
                            // s on one line, the second gets no leading space, and the output is '
                            // 'it''s''.
                            quotedLine = (tokenizer.ttype == '\'') ? tokenizer.lineno() : -1;
                            token = tokenizer.nextToken();
                        }

                        // Every token was appended with a leading space, so the resolved text
                        // starts with a space.
                        theText = resolvedText.toString();

                        // Names are kept only when at least one parameter matched; otherwise the
                        // statement runs without binding.
                        if (boundParamV != null) {
                            boundParamNames = new String[boundParamV.size()];
                            boundParamV.copyInto(boundParamNames);
                        }

                        // Logs the generated SQL next to the original text and the connection
                        // label.
                        logInfo(NdStrings.format("GeneratedSQLStatementOutOfIn",theText, sqlSource.getColumnName(), connectionDescription()));
                    }

                } catch ( java.io.IOException ioex ) {
                    // On a read error the raw text is used unchanged and boundParamNames stays
                    // null, because it is only set after the loop ends.
                    logError(NdStrings.format("CannotPrepareSQLForIn",sqlSource.getColumnName(), connectionDescription()), ioex);
                    theText = sqlSource.getColumnName();
                }

                // Cached, so the check at the top makes any later call a no-op.
                sqlText = theText;
            }
        }

		/**
		 * Used as part of the key when this statement is registered for tracking.
		 */
		com.quarilix.objects.base.NdObjectHandle getObjectHandle() {
			return objectHandle;
		}

		protected String getSqlText() {
            return sqlText;
		}

        /**
         * Looks up each collected name in the server's BoundValueSet, in placeholder order, so
         * entry i binds parameter i+1. It throws when names exist but no provider is set, and
         * returns null when the text has no parameters, which execute2 takes as the sign to run
         * unbound.
         */
        protected NdDbBoundValue[] getBoundValues() {
            if (boundParamNames != null) {
                BoundValueSet valueProvider = getBoundValueProvider();
                if (valueProvider == null)
                    throw new DbException(NdStrings.format("CannotHaveBoundParametersWithout",sqlText));

                NdDbBoundValue ret[] = new NdDbBoundValue[boundParamNames.length];
                for ( int i = 0; i < boundParamNames.length; i++ ) {
                    ret[i] = valueProvider.getBoundValue(boundParamNames[i]);
                }
                return ret;
            }
            else
                return null;
        }

        /**
         * Creates the prepared statement of the concrete type for the SQL text.
         */
        abstract PreparedStatement createStatement() throws SQLException;

        /**
         * Creates the statement through the subclass and registers it in the static tracking table
         * when tracking is on. Any failure is logged with the SQL text and rethrown as
         * DbException; the call subclasses replace this method.
         */
        public void prepare2() {
            try {
                preparedStatement = createStatement();
                if ( isTrackedStatement() ) {
                    registerStatement( getObjectHandle(), this );
                }
                logInfo(NdStrings.format("PreparedStatementIn",getSqlText(), connectionDescription()));
            } catch ( Throwable ex ) {
                logError( prepareFailureMessage(getSqlText()), ex );
                throw new DbException(ex);
            }

        }

        /**
         * Binds each value at the 1-based index i+1. A null entry is bound with setNull and type
         * 0, and a null value with setNull and its declared type. Boolean, Short and some
         * BigDecimal values use typed setters, and every other value goes through setObject with
         * its declared type.
         */
        protected void bindValues( PreparedStatement statement, NdDbBoundValue[] boundValues ) throws SQLException {
            for ( int i = 0; i < boundValues.length; i++ ) {
                if ( boundValues[i] == null ) {
                    statement.setNull( i + 1, 0 );
                }
                else {
                    int boundType = boundValues[i].getType();
                    Object value = boundValues[i].getValue();
                    if ( value == null ) {
                        statement.setNull( i + 1, boundType );
                    }
                    else {
                        switch ( boundType ) {
                            case Types.NUMERIC:
                            case Types.DECIMAL:
                                // The bound value's scale is passed on to the driver for NUMERIC
                                // and DECIMAL.
                                statement.setObject( i + 1, value, boundType, boundValues[i].getScale());
                                break;

                            case Types.BIT:
                                if ( value instanceof Boolean ) {
                                    statement.setBoolean( i + 1, ( (Boolean) value).booleanValue() );
                                }
                                else {
                                    statement.setObject( i + 1, value, boundType );
                                }
                                break;
                            case Types.TINYINT:
                            case Types.SMALLINT:
                                // A Short is widened to int and bound with setInt, for both
                                // TINYINT and SMALLINT.
                                if ( value instanceof Short ) {
                                    statement.setInt( i + 1, ( (Short) value).intValue() );
                                }
                                else {
                                    statement.setObject( i + 1, value, boundType );
                                }
                                break;
                            case Types.INTEGER:
                                if ( value instanceof BigDecimal ) {
                                    // Only for the ORACLE vendor, a BigDecimal declared INTEGER is
                                    // narrowed with intValue, which drops the fraction, so 12.7
                                    // binds 12, and keeps only the low 32 bits of values beyond
                                    // the int range.
                                    if (NdDbServer.this.connection.getVendor() == NdDbConnection.ORACLE ) {
                                        statement.setInt( i + 1, ( (BigDecimal) value).intValue() );
                                    }
                                    else {
                                        statement.setObject( i + 1, value, boundType );
                                    }
                                }
                                else {
                                    statement.setObject( i + 1, value, boundType );
                                }
                                break;
                            case Types.DOUBLE:
                                if ( value instanceof BigDecimal ) {
                                    // Only for the ORACLE vendor, a BigDecimal declared DOUBLE is
                                    // converted with doubleValue, so digits beyond double
                                    // precision are lost.
                                    if (NdDbServer.this.connection.getVendor() == NdDbConnection.ORACLE ) {
                                        statement.setDouble( i + 1, ( (BigDecimal) value).doubleValue() );
                                    }
                                    else {
                                        statement.setObject( i + 1, value, boundType );
                                    }
                                }
                                else {
                                    statement.setObject( i + 1, value, boundType );
                                }
                                break;
                            default:

                                statement.setObject( i + 1, value, boundType );
                        }
                    }
                }
            }
        }

        /**
         * Same value binding as bindValues, but a null entry throws, since every parameter of a
         * call needs a purpose. An IN or IN_OUT entry binds its value, and an IN_OUT or OUT entry
         * registers an output parameter, so IN_OUT does both.
         */
        protected void bindCallableValues( CallableStatement statement, NdDbBoundValue[] boundValues ) throws SQLException {
            for ( int i = 0; i < boundValues.length; i++ ) {
                if ( boundValues[i] == null ) {
                    // The message carries the 0-based index of the missing entry.
                    throw new DbException(NdStrings.format("CannotHaveNullBoundParameter",""+i,sqlText));
                }
                else {
                    int boundType = boundValues[i].getType();
                    // Purpose 0 and 1 carry an input value
                    if ( boundValues[i].getPurpose() == NdDbBoundValueInfo.PURPOSE_IN || boundValues[i].getPurpose() == NdDbBoundValueInfo.PURPOSE_IN_OUT ) {
                        Object value = boundValues[i].getValue();
                        if ( value == null ) {
                            statement.setNull( i + 1, boundType );
                        }
                        else {
                            switch ( boundType ) {
                                case Types.NUMERIC:
                                case Types.DECIMAL:
                                    statement.setObject( i + 1, value, boundType, boundValues[i].getScale());
                                    break;

                                case Types.BIT:
                                    if ( value instanceof Boolean ) {
                                        statement.setBoolean( i + 1, ( (Boolean) value).booleanValue() );
                                    }
                                    else {
                                        statement.setObject( i + 1, value, boundType );
                                    }
                                    break;
                                case Types.TINYINT:
                                case Types.SMALLINT:
                                    if ( value instanceof Short ) {
                                        statement.setInt( i + 1, ( (Short) value).intValue() );
                                    }
                                    else {
                                        statement.setObject( i + 1, value, boundType );
                                    }
                                    break;
                                case Types.INTEGER:
                                    if ( value instanceof BigDecimal ) {
                                        if (NdDbServer.this.connection.getVendor() == NdDbConnection.ORACLE ) {
                                            statement.setInt( i + 1, ( (BigDecimal) value).intValue() );
                                        }
                                        else {
                                            statement.setObject( i + 1, value, boundType );
                                        }
                                    }
                                    else {
                                        statement.setObject( i + 1, value, boundType );
                                    }
                                    break;
                                case Types.DOUBLE:
                                    if ( value instanceof BigDecimal ) {
                                        if (NdDbServer.this.connection.getVendor() == NdDbConnection.ORACLE ) {
                                            statement.setDouble( i + 1, ( (BigDecimal) value).doubleValue() );
                                        }
                                        else {
                                            statement.setObject( i + 1, value, boundType );
                                        }
                                    }
                                    else {
                                        statement.setObject( i + 1, value, boundType );
                                    }
                                    break;
                                default:

                                    statement.setObject( i + 1, value, boundType );
                            }
                        }
                    }
                    // Purpose 1 and 2 return an output value
                    if ( boundValues[i].getPurpose() == NdDbBoundValueInfo.PURPOSE_IN_OUT || boundValues[i].getPurpose() == NdDbBoundValueInfo.PURPOSE_OUT ) {
                        // Output parameters of DECIMAL and NUMERIC type are registered with the
                        // bound value's scale, all others with the type alone.
                        switch ( boundValues[i].getType() ) {
                            case Types.DECIMAL:
                            case Types.NUMERIC:
                                statement.registerOutParameter(i+1, boundType, boundValues[i].getScale());
                                break;
                            default:
                                statement.registerOutParameter(i+1, boundType);
                        }
                    }
                }
            }
        }

        /**
         * Runs after execution. Each OUT or IN_OUT entry of the caller's array is replaced by a
         * new NdDbBoundValue carrying the fetched value, or null when convertNull is off and the
         * driver reports SQL NULL. Then every entry's value is written back to the provider by
         * name.
         */
        protected void readOutValues( CallableStatement statement, NdDbBoundValue[] boundValues ) throws SQLException {
            BoundValueSet valueProvider = getBoundValueProvider();
            if (valueProvider == null) {
                throw new DbException(NdStrings.format("CannotHaveBoundParametersWithout",sqlText));
            }
            for ( int i = 0; i < boundValues.length; i++ ) {
                if ( boundValues[i] == null ) {
                    throw new DbException(NdStrings.format("CannotHaveNullBoundParameter",""+i,sqlText));
                }
                else if ( boundValues[i].getPurpose() == NdDbBoundValueInfo.PURPOSE_IN_OUT || boundValues[i].getPurpose() == NdDbBoundValueInfo.PURPOSE_OUT ) {
                    // The new value copies the old one's name, type and purpose with the fetched
                    // object.
                    boundValues[i] = new NdDbBoundValue(boundValues[i], statement.getObject(i + 1));
                    // wasNull refers to the getObject call just made, so the two calls must stay
                    // in this order.
                    if (!getConnectionInfo().getConvertNull() && statement.wasNull()) {
                        boundValues[i] = new NdDbBoundValue(boundValues[i], null);
                    }
                }
            }

            // Input-only entries are written back too, unchanged; the first loop has already
            // thrown on any null entry.
            for ( int i = 0; i < boundValues.length; i++ ) {
                valueProvider.setBoundValue( boundValues[i].getName(), boundValues[i].getValue() );
            }

        }

        /**
         * Runs the text on a plain statement, storing either a result set or an update count
         * depending on the subclass.
         */
        abstract void executeSqlText(Statement statement, String sqlText) throws SQLException;

        /**
         * Runs a prepared statement, storing a result set or an update count in the same way as
         * executeSqlText.
         */
        abstract void executeStatement(PreparedStatement statement) throws SQLException;

        /**
         * Runs under the connection lock, so statements that share a connection never run at the
         * same time. If the text has bound parameters, this method delegates to executeWithValues.
         * Otherwise it executes the prepared statement if there is one, or else runs the text on a
         * fresh plain statement.
         */
        public void execute2()	{
            // Captured once so that the lock and createStatement refer to the same connection
            // object.
            NdDbConnection dbConnection = NdDbServer.this.connection;
            synchronized(dbConnection) {
                String theText = getSqlText();

                // Null means the text has no parameters; otherwise the bound path does all the
                // work.
                NdDbBoundValue[] boundValues = getBoundValues();
                if (boundValues != null) {
                    executeWithValues(boundValues);
                }
                else {
                    Statement theStatement;
                    // Without prepare2, every execution gets a fresh plain statement that runs the
                    // SQL text directly.
                    if (preparedStatement == null) {
                        try {
                            theStatement = dbConnection.createStatement();
                        } catch ( Throwable ex ) {
                            NdDbServer.this.logError(cannotCreateStatementMessage,ex);
                            throw new DbException(ex);
                        }
                    }
                    else {
                        theStatement = preparedStatement;
                    }

                    // A previous plain statement is closed before it is replaced, which also
                    // closes its result set. A prepared statement is kept for reuse.
                    if ( statement != null && statement != preparedStatement ) {
                        closeStatement();
                    }
                    statement = theStatement;

                    // A SQLException while closing the old result set is ignored; any other error
                    // aborts the execution.
                    if ( resultSet != null ) {
                        try {
                            resultSet.close();
                        } catch ( java.sql.SQLException ex2 ) {
                            // Continue.
                        } catch ( Throwable ex ) {
                            logError(prepareFailureMessage(theText), ex);
                            throw new DbException(ex);
                        }
                    }
                    // State is cleared before running, so a failed run leaves no result set or
                    // count from the previous one.
                    executionStatus = -1;
                    resultSet = null;
                    resultMetaInfo = null;

                    try {
                        // Identity decides the path: the prepared statement runs as is, and a
                        // plain one receives the text.
                        if (theStatement == preparedStatement) {
                            executeStatement(preparedStatement);
                        }
                        else {
                            executeSqlText(theStatement, theText);
                        }
                        logInfo(NdStrings.format("ExecutedQueryIn",theText, connectionDescription()));

                    }
                    catch ( Throwable ex ) {
                        executionStatus = -1;
                        resultSet = null;
                        resultMetaInfo = null;

                        logError(NdStrings.format("ProblemExecutingQueryIn",theText, connectionDescription()), ex);
                        throw new DbException(ex);
                    }
                }
            }
		}

        /**
         * Binds the given values and executes under the connection lock. Without a prepared
         * statement it creates one through createStatement, which is not registered for tracking.
         * A callable statement also gets its output values read back, and every run logs the text
         * with the values.
         */
        public void executeWithValues( NdDbBoundValue[] boundValues ) {
            synchronized(NdDbServer.this.connection) {
                String theText = getSqlText();

                PreparedStatement theStatement;
                if (preparedStatement == null) {
                    try {
                        // Each call without a prepared statement builds a new one; it is only
                        // closed when replaced or by closeStatement.
                        theStatement = createStatement();
                    } catch ( Throwable ex ) {
                        logError(prepareFailureMessage(theText), ex);
                        throw new DbException(ex);
                    }
                }
                else {
                    theStatement = preparedStatement;
                }

                if ( statement != null && statement != preparedStatement ) {
                    closeStatement();
                }
                statement = theStatement;

                try {
                    // Statements from prepareCall are CallableStatement objects, so both call
                    // subclasses take the callable path and register their output parameters.
                    if (theStatement instanceof CallableStatement) {
                        bindCallableValues((CallableStatement) theStatement, boundValues);
                    }
                    else {
                        bindValues(theStatement, boundValues);
                    }
                }
                catch ( Throwable ex ) {
                    // Binding errors are rethrown as DbException without being logged.
                    throw new DbException(ex);
                }

                if ( resultSet != null ) {
                    try {
                        resultSet.close();
                    } catch ( java.sql.SQLException ex2 ) {
                        // Continue.
                    } catch ( Throwable ex ) {
                        logError(prepareFailureMessage(theText), ex);
                        throw new DbException(ex);
                    }
                }
                executionStatus = -1;
                resultSet = null;
                resultMetaInfo = null;

                try {
                    executeStatement(theStatement);
                    if (theStatement instanceof CallableStatement) {
                        // Output values are read only after a successful execution.
                        readOutValues((CallableStatement) theStatement, boundValues);
                    }
                    // Lists the values in order, null entries as "null"; values 5, null and x give
                    // "5, null, x".
                    String valuesStr = "";
                    if ( boundValues != null ) {
                        for ( int i = 0; i < boundValues.length; i++ ) {
                            if (i > 0) {
                                valuesStr += ", ";
                            }
                            if ( boundValues[i] != null ) {
                                valuesStr += boundValues[i].getValue();
                            }
                            else {
                                valuesStr += nullText;
                            }
                        }
                    }
                    // Logged through DbLogger directly, so unlike logInfo the line has no
                    // "DbServer: " prefix.
                    DbLogger.log(NdStrings.format("ExecutedQueryWithValuesIn",theText,valuesStr,connectionDescription()));

                }
                catch ( Throwable ex ) {
                    // On failure the state is cleared and the same value list is logged with the
                    // error.
                    executionStatus = -1;
                    resultSet = null;
                    resultMetaInfo = null;

                    String valuesStr = "";
                    if ( boundValues != null ) {
                        for ( int i = 0; i < boundValues.length; i++ ) {
                            if (i > 0) {
                                valuesStr += ", ";
                            }
                            if ( boundValues[i] != null ) {
                                valuesStr += boundValues[i].getValue();
                            }
                            else {
                                valuesStr += nullText;
                            }
                        }
                    }
                    logError(NdStrings.format("CannotExecuteUpdateQueryIn",theText,valuesStr,connectionDescription()), ex);
                    throw new DbException(ex);
                }
            }
        }

		/**
		 * Returns null before any query or call has produced a result set. It is built once from
		 * ResultSetMetaData and cached until the next execution clears it.
		 */
		public ResultMetaInfo getResultMetaInfo2()	{

			if (resultSet == null) {
				return null;
			}

			if ( resultMetaInfo != null ) {
				return resultMetaInfo;
			}

			ResultMetaInfo resultMetaData = new ResultMetaInfo();

			ResultSetMetaData metaDbData;
			int numberOfColumns;

			try	{
				metaDbData	= resultSet.getMetaData();
				numberOfColumns	= metaDbData.getColumnCount();
			}
			catch ( Throwable ex ) {
				throw new DbException(ex);
			}

			if ( metaDbData != null ) {
				resultMetaData.setColumnCount( numberOfColumns );
				// ResultMetaInfo columns are 0-based while JDBC columns are 1-based, hence i and i
				// + 1.
				for ( int i = 0; i < numberOfColumns; i++ )	{
					String colName;
					int colType;
					int colSize;
					try	{
						colName	= metaDbData.getColumnLabel( i + 1);
						colType	= metaDbData.getColumnType( i + 1);
						colSize	= metaDbData.getColumnDisplaySize( i + 1);
					}
					catch ( java.sql.SQLException ex3 )	{
						// if the column information is not available, use dummy values
						colName = "";
						// A column whose details cannot be read is reported as CHAR with an empty
						// label and size -1.
						colType	= Types.CHAR;
						colSize	= -1;
					}
					catch ( Throwable ex2 ) {
						throw new DbException(ex2);
					}
					resultMetaData.setColumn( i, colName, colType, colSize );
				}
			}

			resultMetaInfo = resultMetaData;
			return resultMetaData;
		}

        /**
         * Reads rows from the shared cursor, so each call continues where the previous one
         * stopped. maxResults of 0 or less reads all remaining rows. Complete is false only when
         * the limit stopped the loop: with a limit of 2 and 4 rows, the first two calls return 2
         * rows each with complete false, and a third returns none with complete true.
         */
        public NdDbQueryResults getNextResults2( int maxResults ) {
            if (resultSet == null) {
                return null;
            }

            if (resultMetaInfo == null) {
                // Ensures the column count is known before rows are sized.
                getResultMetaInfo2();
            }
            NdDbQueryResults queryResults = null;
            try {
                queryResults = new NdDbQueryResults();
                queryResults.setComplete(true);

                RowData rd;
                int recordCount = 0;

                while ( resultSet.next() ) {

                    // A fresh array per row, so each RowData owns its values.
                    Object rowData[] = new Object[ resultMetaInfo.getColumnCount()];

                    for ( int i = 1; i <= resultMetaInfo.getColumnCount(); i++ ) {
                        rowData[i-1] = resultSet.getObject(i);
                        // With convertNull off, an SQL NULL becomes Java null whatever getObject
                        // returned.
                        if (! getConnectionInfo().getConvertNull() ) {
                            if ( resultSet.wasNull() ) {
                                rowData[i-1] = null;
                            }
                        }
                    }
                    // With .NET support, BigDecimal values are replaced by their string representation where it differs.
                    if (NdDotNETLib.isDotNETSupportEnabled()) {
                        for ( int i = 0; i < rowData.length; i++ ) {
                            if (    rowData[i] instanceof BigDecimal  ) {
                                String colName = resultMetaInfo.getColumnName(i);
                                // Test values for matches. Replace the values retrieved as 
                                // decimals by their string representations if those differ from
                                // what we get back through getString.
                                try {
                                    // A BigDecimal whose toString differs from the driver's string
                                    // form is rebuilt from that string; e.g. 1E+2 read as object
                                    // and "100" read as string gives new BigDecimal("100").
                                    String colValueStr = resultSet.getString(i+1);
                                    if (    (colValueStr != null )
                                        &&  (rowData[i] != null )
                                        &&  ( ! colValueStr.equals( rowData[i].toString() ))) {
                                        rowData[i] = new BigDecimal(colValueStr);
                                    }
                                }
                                catch (java.sql.SQLException ex) {
                                    // Read the value again through a separate connection, using the key column.
                                    try {
                                        String     dbTableName = null;
                                        String     dbKeyColName = null;
                                        String     keyTableName = null;
                                        Object     keyColValue = null;
                                        // Looks through the map class columns for the table of the
                                        // column with this label and for a key column whose
                                        // getDbColType() is not 3, and stops once both are found.
                                        NdDbMapColInfo mapColInfos[] = dbMapClassKey.getDbMapClass().getMapClassInfo().getMapColInfos();
                                        for (int j = 0; j < mapColInfos.length; j++) {
                                            if (colName.equals(mapColInfos[j].getDbColName())) {
                                                dbTableName = mapColInfos[j].getDbTableName();
                                            }
                                            if ((mapColInfos[j].isDbColKey()) && (mapColInfos[j].getDbColType() != 3)) {
                                                keyTableName = mapColInfos[j].getDbTableName();
                                                dbKeyColName = mapColInfos[j].getDbColName();
                                            }

                                            if ((dbTableName != null) && (keyTableName != null)) {
                                                break;
                                            }
                                        }

                                        // The value is re-read only when the key column belongs to
                                        // the same table as the decimal column.
                                        if (    (dbKeyColName != null)
                                            &&  (dbTableName != null)
                                            &&  (dbTableName.equals(keyTableName)) ) {
                                            // The key value is taken from the current row by
                                            // matching column labels.
                                            for (int j = 0; j < resultMetaInfo.getColumnCount(); j++) {
                                                if (dbKeyColName.equals(resultMetaInfo.getColumnName(j))) {
                                                    keyColValue = rowData[j];
                                                    break;
                                                }
                                            }

                                            if (keyColValue != null) {
                                                // Opens a separate JDBC connection through
                                                // DriverManager with this connection's URL, user and
                                                // password, outside the pool.
                                                java.sql.Connection conn = java.sql.DriverManager.getConnection(
                                                        connection.getConnectionInfo().getDbUrlStr(),
                                                        connection.getConnectionInfo().getUserStr(),
                                                        connection.getConnectionInfo().getPasswdStr());

                                                // Column, table and key names are joined into the
                                                // SQL text; only the key value is bound.
                                                java.sql.PreparedStatement stmt = conn.prepareStatement( "SELECT " + colName + " from " + dbTableName + " where " + dbKeyColName + "=?");
                                                stmt.setObject(1, keyColValue);

                                                java.sql.ResultSet newResults = stmt.executeQuery();

                                                if (newResults.next()) {
                                                    String colValueStr = newResults.getString(1);
                                                    // Applies the same rule as the first check: the
                                                    // string form replaces the value only when it
                                                    // differs.
                                                    if (! colValueStr.equals( rowData[i].toString() )) {
                                                        rowData[i] = new BigDecimal(colValueStr);
                                                    }
                                                }

                                                newResults.close();

                                                stmt.close();
                                                conn.close();
                                            }
                                        }
                                    }
                                    catch (java.sql.SQLException ex2) {
                                        // Nothing really we can do.
                                    }
                                }
                            }
                        }
                    }


                    rd = new RowData();
                    rd.setValues(rowData);
                    queryResults.addRecord(rd);
                    recordCount++;
                    // Stops as soon as maxResults rows have been read, leaving the cursor on the
                    // last row read.
                    if (( maxResults > 0 ) && ( recordCount >= maxResults)) {
                        queryResults.setComplete( false );
                        break;
                    }
                }
            }
            catch ( java.sql.SQLException ex ) {
                // One specific SQLState is taken as "no further results" and yields an empty,
                // complete result without logging; any other SQLException is logged and rethrown.
                if (! "JZ0R0".equals( ex.getSQLState() )) {
                    logError(NdStrings.lookup("CannotGetResults"), ex);
                    queryResults = new NdDbQueryResults();
                    queryResults.setComplete(true);
                    throw new DbException(ex);
                }
                else {
                    // Treated as no further results.
                    queryResults = new NdDbQueryResults();
                    queryResults.setComplete(true);
                }

            }
            catch ( Throwable ex ) {
                // Any other error is logged and rethrown; the empty result assigned first is never
                // returned.
                logError(NdStrings.lookup("CannotGetResults"), ex);
                queryResults = new NdDbQueryResults();
                queryResults.setComplete(true);

                throw new DbException(ex);
            }


            return queryResults;
        }

        ResultSet getResultSet2() {	return resultSet;	}

        void setResultSet( ResultSet resultSet ) {
            this.resultSet = resultSet;
        }

        int getExecutionStatus2() { return executionStatus; }

        /**
         * Called by the update subclasses with the count from executeUpdate.
         */
        void setExecutionStatus( int status ) {
            executionStatus = status;
        }

        /**
         * Closes the statement and its result set when the handle is collected.
         */
        protected void finalize() {
            closeStatement();
        }

		/**
		 * Always leaves resultSet null; a SQLException on close is ignored, and other errors are
		 * rethrown after clearing the field.
		 */
		public void closeResultSet() {
			if ( resultSet != null ) {
				try {
					resultSet.close();
				} catch ( java.sql.SQLException ex2 )	{
					// Do nothing
				} catch ( Throwable ex ) {
					resultSet = null;
					throw new DbException(ex);
				}
			}
			resultSet = null;
        }

		/**
		 * Closes the result set first, then the statement. preparedStatement is cleared when it
		 * was the statement closed, so the next execute2 falls back to a plain statement and
		 * executeWithValues prepares a new one.
		 */
		public void closeStatement() {
            closeResultSet();

            try {
                if ( statement != null ) {
                    try {
                        statement.close();
                    } catch ( java.sql.SQLException ex )	{
                        // Do nothing
                    } catch ( Throwable ex ) {
                        throw new DbException(ex);
                    }
                    // A plain statement is never the prepared one, so closing it leaves
                    // preparedStatement in place.
                    if ( preparedStatement == statement ) {
                        preparedStatement = null;
                    }
                    statement = null;
                }
            } catch ( Throwable ex ) {
                logError(NdStrings.format("ProblemClosingStatement",getSqlText()), ex);
                throw new DbException(ex);
            }
        }

        /**
         * True only when tracking is enabled and a prepared statement exists.
         */
        boolean isTrackedStatement() {
            if ( trackPreparedStatements ) {
                return preparedStatement != null;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Query statements: prepareStatement for preparing, and executeQuery so that results come back
     * as a result set.
     */
    class NdDbQueryStatement extends NdDbStatementHandle {
		NdDbQueryStatement( NdDbMapClassKey dmcKey, SimpleColumnSpec sqlSource ) {
			super( dmcKey, sqlSource );
		}

        PreparedStatement createStatement() throws SQLException {
            return connection.prepareStatement( getSqlText() );
        }

        void executeStatement(PreparedStatement statement) throws SQLException {
            setResultSet(statement.executeQuery());
        }

        void executeSqlText(Statement statement, String sqlText) throws SQLException {
            setResultSet(statement.executeQuery(sqlText));
        }
    }

    /**
     * Update statements: executeUpdate, whose count is stored as the execution status; no result
     * set is kept.
     */
    class NdDbUpdateStatement extends NdDbStatementHandle {
		NdDbUpdateStatement( NdDbMapClassKey dmcKey, SimpleColumnSpec sqlSource ) {
			super( dmcKey, sqlSource );
		}

        PreparedStatement createStatement() throws SQLException {
            return connection.prepareStatement( getSqlText() );
        }

        void executeStatement(PreparedStatement statement) throws SQLException {
            setExecutionStatus(statement.executeUpdate());
        }

        void executeSqlText(Statement statement, String sqlText) throws SQLException {
            setExecutionStatus(statement.executeUpdate(sqlText));
        }
    }

    /**
     * Call statements: prepareCall for preparing, and executeQuery, so a call produces a result
     * set like a query.
     */
    class NdDbCallStatement extends NdDbStatementHandle {
		NdDbCallStatement( NdDbMapClassKey dmcKey, SimpleColumnSpec sqlSource ) {
			super( dmcKey, sqlSource );
		}


        PreparedStatement createStatement() throws SQLException {
            return connection.prepareCall( getSqlText() );
        }

        /**
         * Replaces the base version: prepares under the connection lock and never registers the
         * statement in the tracking table.
         */
        public void prepare2() {
            synchronized(connection) {
                try {
                    preparedStatement = connection.prepareCall( getSqlText() );
                    logInfo(NdStrings.format("PreparedCallIn", getSqlText(), connectionDescription()));
                } catch ( Throwable ex ) {
                    logError(prepareFailureMessage(getSqlText()), ex);
                    throw new DbException(ex);
                }
            }
        }

        void executeStatement(PreparedStatement statement) throws SQLException {
            setResultSet(statement.executeQuery());
        }

        void executeSqlText(Statement statement, String sqlText) throws SQLException {
            setResultSet(statement.executeQuery(sqlText));
        }

    }

    /**
     * Update calls: prepareCall for preparing and executeUpdate for an update count.
     */
    class NdDbUpdateCallStatement extends NdDbStatementHandle {
		NdDbUpdateCallStatement( NdDbMapClassKey key, SimpleColumnSpec sqlSource ) {
			super( key, sqlSource );
		}

        PreparedStatement createStatement() throws SQLException {
            return connection.prepareCall( getSqlText() );
        }

        /**
         * Same as NdDbCallStatement.prepare2: locked, and never registered for tracking.
         */
        public void prepare2() {
            synchronized(connection) {
                try {
                    preparedStatement = connection.prepareCall( getSqlText() );
                    logInfo(NdStrings.format("PreparedCallIn",getSqlText(), connectionDescription()));
                } catch ( Throwable ex ) {
                    logError(prepareFailureMessage(getSqlText()), ex);
                    throw new DbException(ex);
                }
            }
        }

        void executeStatement(PreparedStatement statement) throws SQLException {
            setExecutionStatus(statement.executeUpdate());
        }

        void executeSqlText(Statement statement, String sqlText) throws SQLException {
            setExecutionStatus(statement.executeUpdate(sqlText));
        }

    }

	/************************************************************************************
	 * Prepared Statements should be closed when no longer in use.
	 * cleanUpPreparedStatements loops through the tracked prepared statements and
	 * closes those whose object handle is gone.
	 ************************************************************************************/
	private static Hashtable preparedStatements = null;
	/**
	 * Creates the table on first use under the class lock. The key combines the object handle and
	 * the statement handle, so registering the same pair again replaces the entry.
	 */
	private static void registerStatement(com.quarilix.objects.base.NdObjectHandle handle, NdDbStatementHandle prepared) {
		synchronized (NdDbServer.class) {
			if ( preparedStatements == null ) {
				preparedStatements = new Hashtable();
			}
			preparedStatements.put( new NdDbStatementKey(handle, prepared), prepared );
		}
	}

	/**
	 * Removes and closes each tracked statement whose object handle is null or no longer holds an
	 * object; entries with a live handle stay registered.
	 */
	public static void cleanUpPreparedStatements() {
		synchronized (NdDbServer.class) {
			if ( preparedStatements != null ) {
				for (Enumeration e = preparedStatements.keys() ; e.hasMoreElements() ;) {
					NdDbStatementKey key = (NdDbStatementKey) e.nextElement();
					if (key != null) {
						if ( (key.getHandle() != null  &&  key.getHandle().getObject() == null) || key.getHandle() == null) {
							NdDbStatementHandle ds = (NdDbStatementHandle) preparedStatements.get(key);
							preparedStatements.remove(key);
							ds.closeStatement();
						}
					}
				}
			}
		}
	}

    // Key for placing a statement in the hashtable together with its object handle.
    private static class NdDbStatementKey {
        /**
         * Statement half of the key; both halves take part in hashCode and equals.
         */
        private NdDbStatementHandle statementHandle;
        private NdObjectHandle objectHandle;

        NdDbStatementKey(NdObjectHandle objectHandle, NdDbStatementHandle statementHandle) {
            this.statementHandle      = statementHandle;
            this.objectHandle = objectHandle;
        }

        public int hashCode() {
            // Each hash is halved before adding, so the sum stays within the int range; hashes 10
            // and 7 give 5 + 3 = 8, and a null handle adds 0.
            return statementHandle.hashCode() / 2 + (objectHandle != null ? objectHandle.hashCode()/2 : 0);
        }

        /**
         * Equal when both the statement handles and the object handles compare equal through
         * NdBaseObject.areEqual.
         */
        public boolean equals(Object obj) {
            boolean ret = false;
            NdDbStatementKey otherKey = (NdDbStatementKey) obj;
            if (    NdBaseObject.areEqual(otherKey.statementHandle, statementHandle )
                &&  NdBaseObject.areEqual(otherKey.objectHandle, objectHandle) ) {
                ret = true;
            }
            return ret;
        }

        NdObjectHandle getHandle() { return objectHandle; }
    }

	/**
	 * Maps a Java value to a java.sql.Types code. java.sql.Date, Time and Timestamp are tested
	 * before java.util.Date because they extend it. Float and Double both map to DOUBLE, and
	 * anything unmatched, including null, maps to VARBINARY.
	 */
	private int sqlTypeOf( Object obj ) {
		int type;
		if ( obj instanceof String ) {
			type = Types.VARCHAR;
		}
		else if ( obj instanceof BigDecimal ) {
			type = Types.NUMERIC;
		}
		else if ( obj instanceof Boolean ) {
			type = Types.BIT;
		}
		else if ( obj instanceof Short ) {
			type = Types.SMALLINT;
		}
		else if ( obj instanceof Integer ) {
			type = Types.INTEGER;
		}
		else if ( obj instanceof Long ) {
			type = Types.BIGINT;
		}
		else if ( obj instanceof Float ) {
			type = Types.DOUBLE;
		}
		else if ( obj instanceof Double ) {
			type = Types.DOUBLE;
		}
        else if ( obj instanceof java.sql.Date ) {
			type = Types.DATE;
		}
		else if ( obj instanceof java.sql.Time ) {
			type = Types.TIME;
		}
		else if ( obj instanceof java.sql.Timestamp ) {
			type = Types.TIMESTAMP;
		}
		else if ( obj instanceof java.util.Date ) {
            type = Types.DATE;
		}
		else {
			type = Types.VARBINARY;
		}
		return type;
	}

    /**
     * One provider is shared by every statement handle of this server; getBoundValues and
     * readOutValues read it at execution time.
     */
    private BoundValueSet boundValueProvider = null;

    BoundValueSet getBoundValueProvider() {
        return boundValueProvider;
    }

    public void setStatementBoundValueProvider(BoundValueSet boundValueProvider) {
        this.boundValueProvider = boundValueProvider;
    }


	/**
	 * Returns one ObjectName per row of getCatalogs, from column 1; every failure is logged and
	 * rethrown as DbException.
	 */
	public synchronized ObjectName []	getCatalogsInfo()
	{
		ObjectName   [] result;
		Vector queryInfo;
		ResultSet resultSet;
		DatabaseMetaData metaData;

		result = null;
		if ( connection == null )	{
            throw new RuntimeException(NdStrings.lookup("CannotRetrieveCatalogs")+notConnectedMessage);
		}

		try	{
			resultSet	= null;

			metaData = connection.getMetaData();
			queryInfo	= new Vector();

			resultSet	= metaData.getCatalogs();
			if ( resultSet != null )	{
				while ( resultSet.next() )	{
					String catalogName;

					catalogName =   resultSet.getString(1);
					queryInfo.addElement(new ObjectName(catalogName));
				}
                // The metadata result set is closed only after all rows are read.
                resultSet.close();
                resultSet = null;
			}
            logInfo(NdStrings.format("RetrievedCatalogsInformationFor",connectionDescription(), Integer.toString(queryInfo.size())));
		} catch ( Throwable ex2 )	{
            logError(NdStrings.format("CouldNotReadCatalogsInformationFor",connectionDescription()), ex2);
            throw new DbException(ex2);
		}

		if ( queryInfo != null )	{
			result	= new ObjectName[queryInfo.size()];
			queryInfo.copyInto(result);
		}
		return( result );
	}


	/**
	 * Same pattern as getCatalogsInfo, with column 1 of getSchemas wrapped as QueryText.
	 */
	public synchronized QueryText []	getSchemasInfo()
	{
		QueryText   [] result;
		Vector queryInfo;
		ResultSet resultSet;
		DatabaseMetaData metaData;

		result = null;
		if ( connection == null )	{
            throw new RuntimeException(NdStrings.lookup("CannotRetrieveSchemes")+notConnectedMessage);
		}

		try	{
			resultSet	= null;

			metaData = connection.getMetaData();
			queryInfo	= new Vector();

			resultSet	= metaData.getSchemas();
			if ( resultSet != null )	{
				while ( resultSet.next() )	{
					String catalogName;

					catalogName =   resultSet.getString(1);
					queryInfo.addElement(new QueryText(catalogName));
				}
                resultSet.close();
                resultSet = null;
			}
            logInfo(NdStrings.format("RetrievedSchemasInformationFor",connectionDescription(),Integer.toString(queryInfo.size())));
		} catch ( Throwable ex2 )	{
            logError(NdStrings.format("CouldNotReadSchemasInformationFor",connectionDescription()), ex2);
            throw new DbException(ex2);
		}

		if ( queryInfo != null )	{
			result	= new QueryText[queryInfo.size()];
			queryInfo.copyInto(result);
		}
		return( result );
    }

    /**
     * Lists the table types the driver reports, from column 4 when NdDotNETLib reports its support
     * enabled and from column 1 otherwise.
     */
    private String[] getTableTypes() throws SQLException  {
        DatabaseMetaData metaData = connection.getMetaData();
        String result[];
        Vector queryInfo;
        ResultSet resultSet;
        queryInfo = new Vector();
        resultSet = metaData.getTableTypes();
        if (resultSet != null) {
            int columnNumber;
            if (NdDotNETLib.isDotNETSupportEnabled()) {
                columnNumber = 4;
            }
            else {
                columnNumber = 1;
            }
            while (resultSet.next()) {
                queryInfo.addElement(resultSet.getString(columnNumber));
            }
            resultSet.close();
            resultSet = null;
        }
        result = new String[queryInfo.size()];
        queryInfo.copyInto(result);
        return result;
    }

	/**
	 * Reads getTables with the given catalog, schema and name patterns and builds one
	 * NdDbTableInfo per row from columns 1 to 4. Table types are passed only when NdDotNETLib
	 * support is enabled; otherwise null asks for every type.
	 */
	private NdDbTableInfo [] queryTables(String catalog, String schema, String tableNamePattern) throws  SQLException {

		NdDbTableInfo [] result;
        Vector queryInfo;
        ResultSet resultSet;
        DatabaseMetaData metaData;

        queryInfo = new Vector();
        metaData = connection.getMetaData();
        resultSet = null;
    	String [] possibleTableTypes  = null;

        if (NdDotNETLib.isDotNETSupportEnabled()) {
            possibleTableTypes = getTableTypes();
        }
        resultSet = metaData.getTables(catalog,schema,tableNamePattern,possibleTableTypes);
        if ( resultSet != null ) {
            while ( resultSet.next() ) {
                NdDbTableInfo newElement;

				String catalogName;
				String schemaName;
				String tableName;
                String tableTypeName;

                catalogName =   resultSet.getString(1);
                schemaName =   resultSet.getString(2);
				tableName	=	resultSet.getString(3);
                tableTypeName = resultSet.getString(4);

				newElement = new NdDbTableInfo(tableName, catalogName, schemaName, tableTypeName);

				// Each table info keeps this server so that later column and key lookups can use
				// it.
				newElement.setServer(this);
				queryInfo.addElement(newElement);
			}
            resultSet.close();
            resultSet = null;
		}
        result	= new NdDbTableInfo[queryInfo.size()];
        queryInfo.copyInto(result);
		// Duplicate names are qualified before the array is returned.
		return fixDuplicateTableNames(result);
	}

	// For vendor 4, table names that occur more than once are qualified with their schema.
	private NdDbTableInfo [] fixDuplicateTableNames(NdDbTableInfo tables[]) {
		// Compares every pair by name, ignoring case, and qualifies both the first entry and each
		// later duplicate. E.g. ORDERS in schema sales and orders in schema hr, both of type
		// TABLE, become sales.ORDERS and hr.orders.
		if (connection.getVendor() == NdDbConnection.MICROSOFT) {
	        for (int i = 0; i < tables.length - 1; i++) {
	        	String tableName = tables[i].getName();
	        	boolean firstDuplicate = false;
	        	for (int j = i + 1; j < tables.length; j++) {
		        	if (tables[j].getName().equalsIgnoreCase(tableName)) {
		        		if (! firstDuplicate) {
		        			tables[i] = qualifyTableName(tables[i]);
		        			firstDuplicate = true;
		        		}
		        		tables[j] = qualifyTableName(tables[j]);
		        	}
	        	}
	    	}
		}
		return tables;
	}

	/**
	 * Returns the same object unless the schema is non-empty, the vendor is MICROSOFT, the type is
	 * TABLE and the schema is neither dbo nor sys. Only then is a new info built with the name
	 * prefixed by "schema.".
	 */
	private NdDbTableInfo qualifyTableName(NdDbTableInfo dbTableInfo) {
		if ((dbTableInfo.getSchema() == null) || (dbTableInfo.getSchema().length() == 0)) {
			return dbTableInfo;
		}
		if ((connection.getVendor() == NdDbConnection.MICROSOFT) && ("TABLE".equalsIgnoreCase(dbTableInfo.getType())) && (!"dbo".equalsIgnoreCase(dbTableInfo.getSchema())) && (!"sys".equalsIgnoreCase(dbTableInfo.getSchema()))) {
			dbTableInfo = new NdDbTableInfo(dbTableInfo.getSchema() + "." + dbTableInfo.getName(), dbTableInfo.getCatalog(), dbTableInfo.getSchema(), dbTableInfo.getType());
			dbTableInfo.setServer(this);
		}
		return dbTableInfo;
	}

	/**
	 * Looks for a schema whose name equals the database user name, ignoring case, and lists its
	 * tables; with no match the schema stays null and the schema is not used to narrow the search.
	 * If the "%" name pattern fails, the lookup is retried with a null pattern.
	 */
	public synchronized NdDbTableInfo [] getTablesInfoForCurrentUser()
	{
        NdDbTableInfo [] result	= null;

		if ( connection == null) {
            throw new RuntimeException(NdStrings.lookup("CannotRetrieveTables")+notConnectedMessage);
        }


		String aSchema = null;
		// search user schema in DB

			try {
				DatabaseMetaData metaData = connection.getMetaData();

					String userName = metaData.getUserName();

                if (userName != null) {

					ResultSet schemaRS = metaData.getSchemas();

					// The first case-insensitive match wins, and its spelling from the database is
					// kept.
					while (schemaRS.next()) {
						String schema = schemaRS.getString(1);
						if ((schema != null) && (schema.equalsIgnoreCase(userName))) {
							aSchema = schema;
							break;
						}
					}

				}
			}
				catch (Throwable ex) {
					// Failures while finding the schema are rethrown without being logged.
					throw new DbException(ex);
				}

			try {
            result = queryTables(null,aSchema,"%");

            if (result != null) {
                logInfo(NdStrings.format("RetrievedTablesInformationForTables",connectionDescription(),Integer.toString(result.length)));
			}
        } catch ( Throwable ex3 )
        {
            try {
                // Second attempt with a null name pattern; only its failure is logged.
                result = queryTables(null,aSchema,null);
                if (result != null) {
					logInfo(NdStrings.format("RetrievedTablesInformationForTables",connectionDescription(),Integer.toString(result.length)));
			}
            }
			catch ( Throwable ex2 )
            {
                logError(NdStrings.format("CouldNotReadTablesInformationFor",connectionDescription()), ex2);
                throw new DbException(ex2);
			}
        }

        return result ;
	}

	/**
	 * Lists tables of every schema with "%" patterns; if that fails, retries with all filters null
	 * and logs only the second failure.
	 */
	public synchronized NdDbTableInfo [] getTablesInfo()
	{
        NdDbTableInfo [] result	= null;

		if ( connection == null) {
            throw new RuntimeException(NdStrings.lookup("CannotRetrieveTables")+notConnectedMessage);
        }


        try {
            result = queryTables(null,"%","%");
            if (result != null) {
                logInfo(NdStrings.format("RetrievedTablesInformationForTables",connectionDescription(),Integer.toString(result.length)));
            }
        } catch ( Throwable ex3 )
        {
            try {
                result = queryTables(null,null,null);
                if (result != null) {
                    logInfo(NdStrings.format("RetrievedTablesInformationForTables",connectionDescription(),Integer.toString(result.length)));
                }
            }
            catch ( Throwable ex2 )
            {
                logError(NdStrings.format("CouldNotReadTablesInformationFor",connectionDescription()), ex2);
                throw new DbException(ex2);
            }
        }
        return result ;
    }

	/**
	 * Reads getColumns for one table and builds an NdDbTableColInfo per row. Type codes are
	 * adjusted for some vendors and drivers, and each column is marked as a key when the primary
	 * key lists its name. The primary key is read first, and a DbException from that read only
	 * means no column is marked as a key.
	 */
	public synchronized NdDbTableColInfo []	getTableColsInfo( NdDbTableInfo tableInfo )
	{
		NdDbTableColInfo [] result;
		Vector queryInfo;
		ResultSet resultSet;
		DatabaseMetaData metaData;

		result = null;

			NdDbTablePrimaryKeyInfo primaryKeyInfo = null;
			try {
				primaryKeyInfo = getPrimaryKeyInfo(tableInfo);
			} catch ( DbException ex4 ) {
				// Continue without primary key information.
			} catch ( Throwable ex3 ) {
                logError(NdStrings.format("CouldNotReadColumnInformationFor",tableInfo.getName(),connectionDescription()), ex3);
                throw new DbException(ex3);
			}

        try	{

            resultSet	= null;

			metaData = connection.getMetaData();
			queryInfo	= new Vector();

            // For the ORACLE vendor, columns are looked up under every schema with "%" and not
            // under the table's own schema.
            if (connection.getVendor() == NdDbConnection.ORACLE ) {
                resultSet	= metaData.getColumns(tableInfo.getCatalog(), "%", tableInfo.getName(), "%");
            }

            else {
                // Strip the schema qualifier added for duplicate table names
                String theName = tableInfo.getName();
                // Strips a schema prefix added by qualifyTableName; "sales.ORDERS" is looked up as
                // ORDERS. A dot in the first position is left alone.
                if (theName.indexOf(".") > 0 &&  connection.getVendor() == NdDbConnection.MICROSOFT) {
                    theName = theName.substring(theName.indexOf(".") + 1);
                }
                resultSet	= metaData.getColumns(tableInfo.getCatalog(), tableInfo.getSchema(), theName, "%");
            }
			if ( resultSet != null )	{
				// Drivers may return fewer columns, so each read is guarded by the column count
				// and missing values get defaults.
				int colCount = resultSet.getMetaData().getColumnCount();
				while ( resultSet.next() )	{
					int columnType;
                    int dataType;
					int columnSize;
					String columnName;
                    String dataTypeName;
					int numberOfDecimalDigits;
                    int radix;
                    int isNullable;
					String remarks;
					// optional stuff
                    Object columnDefault = null;

					// Standard getColumns layout: 4 name, 5 type code, 6 type name, 7 size, 9
					// decimal digits, 10 radix, 11 nullability, 12 remarks, 13 default.
					columnName      =   colCount >= 4 ? resultSet.getString(4) : "";
                    dataType        =   colCount >= 5 ? resultSet.getInt(5) : Types.NULL;
                    dataTypeName    =   colCount >= 6 ? resultSet.getString(6) : "";
					columnSize		=	colCount >= 7 ? resultSet.getInt(7) : 0;
                    numberOfDecimalDigits = colCount >= 9 ? resultSet.getInt(9) : 0;
                    radix           = colCount >= 10 ? resultSet.getInt(10) : 0;
                    isNullable      = colCount >= 11 ? resultSet.getInt(11) : DatabaseMetaData.columnNullableUnknown;
                    remarks         = colCount >= 12 ? resultSet.getString(12) : "";
                    // Listed codes are kept as reported; other codes are kept as well unless one
                    // of the two name checks below remaps them.
                    switch (dataType)     {
                        // These types are kept as reported
                        case java.sql.Types.BIGINT:     // -5
                        case java.sql.Types.BINARY:     // -2
                        case java.sql.Types.BIT:        // -7
                        case java.sql.Types.CHAR:       // 1
                        case java.sql.Types.DATE:       // 91
                        case java.sql.Types.DECIMAL:    // 3
                        case java.sql.Types.DOUBLE:     // 8
                        case java.sql.Types.FLOAT:      // 6
                        case java.sql.Types.INTEGER:    // 4
                        case java.sql.Types.LONGVARBINARY:  // -4
                        case java.sql.Types.LONGVARCHAR:    // -1
                        case java.sql.Types.NULL:           // 0
                        case java.sql.Types.NUMERIC:        // 2
                        case java.sql.Types.REAL:           // 7
                        case java.sql.Types.SMALLINT:       // 5
                        case java.sql.Types.TIME:           // 92
                        case java.sql.Types.TINYINT:        // -6
                        case java.sql.Types.TIMESTAMP:      // 93
                        case java.sql.Types.VARBINARY:      // -3
                        case java.sql.Types.VARCHAR:        // 12
                            break;
                        default:
                            // Workaround for MS Access: DATETIME columns are reported
                            // with another type. We check for this using the dataTypeName
                            if ((dataTypeName.equals("DATETIME")) && (metaData.getDatabaseProductName().equals("ACCESS"))) {
                                dataType = Types.TIMESTAMP;
                                String message = NdStrings.format("CorrectedTimeStampForAccess",tableInfo.getName(),connectionDescription(),columnName);
                                logInfo(message);
                            }
                            // For vendor 0, columns named FLOAT are treated as floats.
                            else if ((dataTypeName.equalsIgnoreCase("FLOAT")) && (connection.getVendor() == NdDbConnection.ORACLE)) {
                                // The type name is compared ignoring case, and only for the ORACLE
                                // vendor.
                                dataType = Types.FLOAT;
                            }
                    }
					try	{
						// The default value is optional, and a failure to read it leaves null.
						columnDefault	=	(colCount >= 13 ? resultSet.getObject(13) : null);
					}
					catch ( java.sql.SQLException ex5 )
					{
						// Column default is optional
					}

                    boolean nullable;
                    // Only columnNullable counts; columnNoNulls and columnNullableUnknown both
                    // give false.
                    if ( isNullable == DatabaseMetaData.columnNullable ) {
                        nullable = true;
                    }
                    else {
                        nullable = false;
                    }
                    boolean isUniqueKey;
                    if (primaryKeyInfo != null) {
                        // Key membership is decided by column name through the primary key info.
                        isUniqueKey = primaryKeyInfo.containsColumn(columnName);
                    }
                    else {
                        isUniqueKey = false;
                    }
                    // For vendor 0, DECIMAL columns are transformed
                    // into doubles or integers.
                    if ((dataType == Types.DECIMAL) && (connection.getVendor() == NdDbConnection.ORACLE)) {
                        // Decimal digits decide the mapping: 2 digits give DOUBLE, and 0 digits
                        // give INTEGER.
                        if (numberOfDecimalDigits != 0) {
                            dataType = Types.DOUBLE;
                        }
                        else {
                            dataType = Types.INTEGER;
                        }

                    }
                    // Return NUMERIC columns without decimal digits as BIGINT for the Attunity driver
                    if (!disableNumericBigintConvert && connection.getConnectionInfo().getDriverStr().equals("com.attunity.jdbc.NvDriver")) {
                    	// The driver string is compared exactly; a NUMERIC column with 0 decimal
                    	// digits is then reported as BIGINT.
                    	if (dataType == Types.NUMERIC && numberOfDecimalDigits == 0) {
                    		dataType = Types.BIGINT;
                    	}
                    }


					queryInfo.addElement(new NdDbTableColInfo(columnName, tableInfo,dataType,columnSize,numberOfDecimalDigits, radix, remarks,columnDefault,nullable, isUniqueKey));
				}
                resultSet.close();
                resultSet = null;
			}
            logInfo(NdStrings.format("RetrievedColumnInformationForTable",tableInfo.getName(),connectionDescription(),Integer.toString(queryInfo.size())));
		} catch ( Throwable ex2 )	{
            logError(NdStrings.format("CouldNotReadColumnInformationFor",tableInfo.getName(),connectionDescription()), ex2);
            throw new DbException(ex2);
		}

		if ( queryInfo != null ) {
			result	= new NdDbTableColInfo[queryInfo.size()];
			queryInfo.copyInto(result);
		}
		return result;
	}

	/**
	 * Builds one "Primary" key info from the rows of getPrimaryKeys, using column 4 for the column
	 * name and column 5 for its sequence. It returns null when the table reports no key rows and
	 * wraps every failure in DbException after logging.
	 */
	public synchronized NdDbTablePrimaryKeyInfo	getPrimaryKeyInfo( NdDbTableInfo tableInfo ) {

		NdDbTablePrimaryKeyInfo result = null;

		DatabaseMetaData metaData;
		ResultSet resultSet;

		try	{

			metaData = connection.getMetaData();
			resultSet	= null;

            // Strip the schema qualifier added for duplicate table names
            String theName = tableInfo.getName();
            // Same prefix stripping as in getTableColsInfo, so qualified names still match the
            // table.
            if (theName.indexOf(".") > 0 && connection.getVendor() == NdDbConnection.MICROSOFT) {
                theName = theName.substring(theName.indexOf(".") + 1);
            }
            resultSet	= metaData.getPrimaryKeys(tableInfo.getCatalog(), tableInfo.getSchema(), theName);
            if ( resultSet != null )	{
				while ( resultSet.next() )	{
					NdDbTableKeyEntryInfo	pKeyColInfo;

					pKeyColInfo = new NdDbTableKeyEntryInfo( resultSet.getString( 4 ), resultSet.getInt( 5 ));

					if (result == null) {
						result	= new NdDbTablePrimaryKeyInfo("Primary");
					}
					result.addEntry( pKeyColInfo );
				}
                resultSet.close();
                resultSet = null;
			}
            logInfo(NdStrings.format("RetrievedPrimaryKeyForTableIn",tableInfo.getName(),connectionDescription()));
        }
		catch ( Throwable ex2 ) {
            logError(NdStrings.format("CouldNotReadPrimaryKeyInformation",tableInfo.getName(),connectionDescription()), ex2);
            throw new DbException(ex2);
		}
		return( result );
	}

	/**
	 * Reads getExportedKeys: column 12 is the foreign key name, 4 the referenced column, 8 and 9
	 * the referencing column and its sequence, and 7, 5 and 6 the referencing table's name,
	 * catalog and schema. It returns null, not an empty array, when no rows come back.
	 */
	public synchronized NdDbTableExportedKeyInfo []	getExportedKeysInfo(NdDbTableInfo tableInfo)
	{
		NdDbTableExportedKeyInfo queryInfo [];
		Vector	tempInfo;
		DatabaseMetaData metaData;
		ResultSet resultSet;

		queryInfo	= null;
		tempInfo	= null;

		try	{

			metaData = connection.getMetaData();
			resultSet	= null;

            // Strip the schema qualifier added for duplicate table names
            String theName = tableInfo.getName();
            if (theName.indexOf(".") > 0 &&  connection.getVendor() == NdDbConnection.MICROSOFT) {
                theName = theName.substring(theName.indexOf(".") + 1);
            }
            resultSet	= metaData.getExportedKeys(tableInfo.getCatalog(), tableInfo.getSchema(), theName);
            if ( resultSet != null )	{
				while ( resultSet.next() )	{
					NdDbTableKeyEntryInfo	entryInfo;
					NdDbTableExportedKeyInfo	exportKeyInfo;

					entryInfo = new NdDbTableKeyEntryInfo( resultSet.getString( 8 ), resultSet.getInt( 9 ));

					exportKeyInfo = new NdDbTableExportedKeyInfo(resultSet.getString(12), resultSet.getString( 4 ),
										entryInfo, new NdDbTableInfo(resultSet.getString( 7 ),
										resultSet.getString( 5 ), resultSet.getString( 6 ), ""));
					if (tempInfo == null) {
						tempInfo = new Vector();
					}

					tempInfo.addElement( exportKeyInfo);
				}
                resultSet.close();
                resultSet = null;
                }
            logInfo(NdStrings.format("RetrievedExportedKeysForTableIn",tableInfo.getName(),connectionDescription()));
        }
		catch ( Throwable ex2 ) {
            logError(NdStrings.format("CouldNotReadExportedKeysInformation",tableInfo.getName(),connectionDescription()), ex2);
            throw new DbException(ex2);
		}

		if ( tempInfo != null ) {
			queryInfo	= new NdDbTableExportedKeyInfo[tempInfo.size()];
			tempInfo.copyInto(queryInfo);
		}
		return( queryInfo );
	}

	/**
	 * Reads getImportedKeys: column 12 is the foreign key name, 8 and 9 this table's column and
	 * its sequence, 4 the referenced column, and 3, 1 and 2 the referenced table's name, catalog
	 * and schema. It returns null when no rows come back.
	 */
	public synchronized NdDbTableImportingKeyInfo []	getImportingKeysInfo(NdDbTableInfo tableInfo)
	{
		NdDbTableImportingKeyInfo queryInfo [];
		Vector	tempInfo;
		DatabaseMetaData metaData;
		ResultSet resultSet;

		queryInfo	= null;
		tempInfo	= null;

		try	{

			metaData = connection.getMetaData();
			resultSet	= null;

            // Strip the schema qualifier added for duplicate table names
            String theName = tableInfo.getName();
            if (theName.indexOf(".") > 0 && connection.getVendor() == NdDbConnection.MICROSOFT) {
                theName = theName.substring(theName.indexOf(".") + 1);
            }
            resultSet	= metaData.getImportedKeys(tableInfo.getCatalog(), tableInfo.getSchema(), theName);
            if ( resultSet != null )	{
				while ( resultSet.next() )	{
					NdDbTableImportingKeyInfo	importedKeyInfo;
					NdDbTableKeyEntryInfo	entryInfo;

					entryInfo  = new NdDbTableKeyEntryInfo( resultSet.getString( 8 ), resultSet.getInt( 9 ));

					importedKeyInfo = new NdDbTableImportingKeyInfo( resultSet.getString( 12 ), entryInfo,
									resultSet.getString( 4 ), new NdDbTableInfo( resultSet.getString( 3 ),
									resultSet.getString( 1 ), resultSet.getString( 2 ), ""));
					if ( tempInfo == null )	{
						tempInfo = new Vector();
					}

					tempInfo.addElement( importedKeyInfo );
				}
                resultSet.close();
                resultSet = null;
			}
            logInfo(NdStrings.format("RetrievedImportingKeysForTableIn",tableInfo.getName(),connectionDescription()));
		}
		catch ( Throwable ex2 )	{
            logError(NdStrings.format("CouldNotReadImportingKeys",tableInfo.getName(),connectionDescription()), ex2);
            throw new DbException(ex2);
		}

		if ( tempInfo != null )	{
			queryInfo	= new NdDbTableImportingKeyInfo[tempInfo.size()];
			tempInfo.copyInto(queryInfo);
		}
		return( queryInfo );
    }

    /**
     * Queries the all_arguments view in place of getProcedures for the ORACLE vendor. Column 8 is
     * always 0, which equals procedureResultUnknown. The statement is handed back through the
     * one-element array so that the caller can close it after reading.
     */
    private ResultSet getOracleProcedures(  String catalog,
                                             String schemaPattern,
                                             String procedureNamePattern,
                                             PreparedStatement preparedStatement[]) throws SQLException {
        PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT NULL AS procedure_cat,\n" +
                "       owner AS procedure_schem,\n" +
                "       object_name AS procedure_name,\n" +
                "       NULL,\n" +
                "       NULL,\n" +
                "       NULL,\n" +
                "       NULL AS remarks,\n" +
                "\t\t0 as procedure_type\n" +
                " FROM all_arguments\n" +
                "WHERE (1 = ? or package_name LIKE ? ESCAPE '/')\n" +
                "  AND owner LIKE ? ESCAPE '/'\n" +
                "  AND owner NOT LIKE 'SYS'\n" +
                "  AND object_name LIKE ? escape '/'\n" +
                "ORDER BY procedure_schem, procedure_name\n");

        // A null catalog binds 1 so that the package filter always passes; otherwise the catalog
        // is matched as a package name pattern.
        ps.setInt(1, (null==catalog?1:0));
        ps.setString(2, (null!=catalog)?catalog:"%");
        // Null schema and name patterns become "%", which matches everything.
        ps.setString(3, (null!=schemaPattern)?schemaPattern:"%");
        ps.setString(4, (null!=procedureNamePattern)?procedureNamePattern:"%");
        preparedStatement[0] = ps;
        return ps.executeQuery();
    }

    /**
     * Returns argument rows whose first eleven columns follow the getProcedureColumns layout that
     * getStoredProcColsInfo reads, ordered by overload and sequence. The statement is handed back
     * through the array for closing.
     */
    private ResultSet getOracleProcedureColumns(String catalog,
                                                String schemaPattern,
                                                String procedureNamePattern,
                                                String columnNamePattern,
                                                PreparedStatement preparedStatement[]
                                               ) throws SQLException {
        //get oracle stored procedure columns
        PreparedStatement ps = connection.prepareStatement("SELECT NULL AS procedure_cat,\n" +
                "       owner AS procedure_schem,\n" +
                "       object_name AS procedure_name,\n" +
                "       argument_name AS column_name,\n" +
                "       DECODE (position, NULL, 3,\n" +
                "               DECODE (in_out, 'IN', 1, 'OUT', 4, 'IN/OUT', 2, null))\n" +
                "              AS column_type,\n" +
                "       DECODE (data_type, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3,\n" +
                "               'LONG', -1, 'DATE', 93, 'RAW', -3, 'LONG RAW', -4, 1111)\n" +
                "              AS data_type,\n" +
                "       data_type AS type_name,\n" +
                "       DECODE (data_precision, NULL, data_length, data_precision)\n" +
                "              AS precision,\n" +
                "       data_length AS length,\n" +
                "       data_scale AS scale,\n" +
                "       10 AS radix,\n" +
                "       1 AS nullable,\n" +
                "       null AS remarks,\n" +
                "       package_name,\n" +
                "       sequence,\n" +
                "       overload\n" +
                " FROM all_arguments\n" +
                "WHERE (1 = ? or package_name LIKE ? ESCAPE '/')\n" +
                "  AND owner LIKE ? ESCAPE '/'\n" +
                "  AND object_name LIKE ? escape '/'\n" +
                "  AND argument_name LIKE ? escape '/'\n" +
                "ORDER BY procedure_schem, procedure_name, overload, sequence\n");

        // Binds the same way as getOracleProcedures, with a fifth pattern for the argument name.
        ps.setInt(1, (null==catalog?1:0));
        ps.setString(2, (null!=catalog)?catalog:"%");
        ps.setString(3, (null!=schemaPattern)?schemaPattern:"%");
        ps.setString(4, (null!=procedureNamePattern)?procedureNamePattern:"%");
        ps.setString(5, (null!=columnNamePattern)?columnNamePattern:"%");
        preparedStatement[0] = ps;
        return ps.executeQuery();
    }

	/**
	 * Returns null when the driver reports no stored procedure support. Otherwise it builds one
	 * NdDbStoredProcInfo per row from columns 1 to 3, with a description looked up from the type
	 * in column 8.
	 */
	private NdDbStoredProcInfo [] queryStoredProcs(String catalog, String schema, String namePattern) throws SQLException
	{
		NdDbStoredProcInfo result	[];
		ResultSet resultSet;
		DatabaseMetaData metaData;
		Vector queryInfo;

		queryInfo	= null;
		result		= null;

		metaData = connection.getMetaData();
		try {
			if ( ! metaData.supportsStoredProcedures() )	{
				return( null );
			}
		} catch ( Throwable ex2 )	{
			throw new DbException(ex2);
		}

		queryInfo	= new Vector();

        // Holder through which the ORACLE query hands back its statement; it stays null for the
        // standard metadata call.
        PreparedStatement ps[] = new PreparedStatement[1];
        ps[0] = null;
		if ((connection.getVendor() == NdDbConnection.ORACLE)) {
			resultSet = getOracleProcedures(catalog, schema, namePattern, ps);
		}
		else {
        	resultSet	= metaData.getProcedures(catalog, schema, namePattern);
		}


		if ( resultSet != null )	{
			while( resultSet.next() )	{
				NdDbStoredProcInfo newElement;

				String catalogName;
				String schemaName;

				String procName;
				String procDescription;

				catalogName 		=   resultSet.getString(1);
				schemaName 			=   resultSet.getString(2);
				procName				=	resultSet.getString(3);

				int procType			=	resultSet.getInt(8);
				procDescription		=	"";

				// Type codes other than the three constants leave the description empty.
				if ( procType == DatabaseMetaData.procedureResultUnknown ) {
					procDescription		=	NdStrings.lookup("StoredProcResultUnknown");
				}
				else if ( procType == DatabaseMetaData.procedureNoResult ) {
					procDescription		=	NdStrings.lookup("StoredProcResultNone");
				}
				else if ( procType == DatabaseMetaData.procedureReturnsResult ) {
					procDescription		=	NdStrings.lookup("StoredProcResult");
				}

				newElement = new NdDbStoredProcInfo(procName, procDescription, catalogName, schemaName);
				newElement.setServer(this);
                queryInfo.addElement(newElement);
			}
			resultSet.close();
		}

        // Closed only after its result set has been read.
        if (ps[0] != null) {
            ps[0].close();
        }
		if ( queryInfo != null ) {
			result	= new NdDbStoredProcInfo[queryInfo.size()];
			queryInfo.copyInto(result);
		}

		return result;
    }

	/**
	 * On a first failure it calls queryStoredProcs a second time with the same arguments; only a
	 * second failure is logged and rethrown.
	 */
	public synchronized NdDbStoredProcInfo [] getStoredProcsInfo() {
		NdDbStoredProcInfo [] result;
		if (connection == null)
			throw new RuntimeException(NdStrings.lookup("CannotRetrieveStoredProcs")+notConnectedMessage);
		result	= null;
		try {
            result = queryStoredProcs( null, null, null );

            if (result != null) {
                logInfo(NdStrings.format("RetrievedStoredProcsInformationForStoredProcs", connectionDescription(), Integer.toString(result.length)));
            }

        } catch ( Throwable ex3 )
        {
            try {
                result = queryStoredProcs( null, null, null );

                if (result != null) {
                    logInfo(NdStrings.format("RetrievedStoredProcsInformationForStoredProcs", connectionDescription(), Integer.toString(result.length)));
                }
            }
            catch ( Throwable ex2 )
            {
                logError(NdStrings.format("CouldNotReadStoredProcsInformationFor", connectionDescription()), ex2);
                throw new DbException(ex2);
            }
		}
		return( result );
	}

    /**
     * Reads the parameter columns of one procedure, with a null schema turned into "%". Columns 4,
     * 5, 6, 8, 9, 10 and 11 give the name, column type, data type, precision, length, scale and
     * radix; for the ORACLE vendor these rows come from getOracleProcedureColumns.
     */
    public synchronized NdDbStoredProcColInfo [] getStoredProcColsInfo(NdDbStoredProcInfo procInfo) {
        NdDbStoredProcColInfo result[];
        ResultSet resultSet;
        DatabaseMetaData metaData;
        Vector queryInfo;

        result		= null;

		try {
            metaData = connection.getMetaData();
            queryInfo = new Vector();
            PreparedStatement ps[] = new PreparedStatement[1];
            ps[0] = null;
			if (connection.getVendor() == NdDbConnection.ORACLE) {
                resultSet = getOracleProcedureColumns(procInfo.getCatalog(), procInfo.getSchema() != null ? procInfo.getSchema() : "%", procInfo.getName(), "%", ps);
			}
			else {
                resultSet = metaData.getProcedureColumns(procInfo.getCatalog(), procInfo.getSchema() != null ? procInfo.getSchema() : "%", procInfo.getName(), "%");
			}
            if ( resultSet != null )	{
                while ( resultSet.next() ) {
                    String columnName;
                    int columnType;
                    int dataType;
                    int precision;
                    int length;
                    int scale;
                    int radix;
                    columnName = resultSet.getString(4);
                    columnType = resultSet.getInt(5);
                    dataType = resultSet.getInt(6);
                    precision = resultSet.getInt(8);
                    length = resultSet.getInt(9);
                    scale = resultSet.getInt(10);
                    radix = resultSet.getInt(11);
                    // For vendor 0, DECIMAL columns are transformed
                    // into doubles or integers.
					if ((dataType == Types.DECIMAL) && (connection.getVendor() == NdDbConnection.ORACLE)) {
                        // The scale decides the mapping: non-zero gives DOUBLE and zero gives
                        // INTEGER, matching getTableColsInfo.
                        if (scale != 0) {
                            dataType = Types.DOUBLE;
                        }
                        else {
                            dataType = Types.INTEGER;
                        }
                    }
                    queryInfo.addElement(new NdDbStoredProcColInfo(columnName,procInfo ,dataType, length, precision, radix, columnType));
                }
                resultSet.close();
            }
            // The ORACLE statement is closed after its rows are read; the standard path leaves the
            // holder null.
            if (ps[0] != null) {
                ps[0].close();
            }

            logInfo(NdStrings.format("RetrievedColumnInformationForStoredProc",procInfo.getName(),connectionDescription(),Integer.toString(queryInfo.size())));
        } catch ( Throwable ex2 )	{
            logError(NdStrings.format("CouldNotReadColumnInformationFor",procInfo.getName(),connectionDescription()),ex2);
            throw new DbException(ex2);
        }

        if ( queryInfo != null ) {
            result	= new NdDbStoredProcColInfo[queryInfo.size()];
            queryInfo.copyInto(result);
        }
        return result;
    }

    /**
     * Prefixes every info line of this class with "DbServer: ".
     */
    private void logInfo(String msg) {
        DbLogger.log("DbServer: "+msg);
    }
    /**
     * Errors go to the debug log with the same prefix and the throwable.
     */
    private void	logError(String msg, Throwable t) {
        DbDebugLog.logException("DbServer: "+msg,t);
    }

	/**
	 * Not synchronized on the server; it commits on the held connection, logs, and rethrows
	 * failures as DbException.
	 */
	public void commit() {
		try {
			connection.commit();
			logInfo(NdStrings.format("CommittedTransactionOn",connectionDescription()));
		} catch ( Throwable ex ) {
			logError(NdStrings.format("CouldNotCommitTransactionOn",connectionDescription()), ex);
			throw new DbException(ex);
		}

	}

	/**
	 * Same pattern as commit, for rollback.
	 */
	public void rollback() {
		try {
			connection.rollback();
			logInfo(NdStrings.format("RolledBackTransactionOn",connectionDescription()));
		} catch ( Throwable ex ) {
			logError(NdStrings.format("CouldNotRollBackOn",connectionDescription()), ex);
			throw new DbException(ex);
		}
	}

    /**
     * transient keeps the connection out of Java serialization; it is null after end or endClose.
     */
    private transient NdDbConnection connection;

    public  DbQuery		createQuery(NdDbMapClassKey	dbMapClassKey, SimpleColumnSpec	sqlSource) {
        // The SQL text is resolved here, but nothing is prepared until prepare is called.
        NdDbQueryStatement ndDbQueryStatement = new NdDbQueryStatement(dbMapClassKey, sqlSource);
        DbQuery query = new DbQuery(this, ndDbQueryStatement);
        return query;
    }

    public  boolean		deleteQuery(DbQuery	aQueryHandle, boolean isLastStatement) {
        // A result set of executeCall holds a call, which is deleted as a call.
        if ( aQueryHandle instanceof CachedDbQuery ) return deleteCall( (CachedDbQuery) aQueryHandle, isLastStatement );
        // Any DbQuery that is not a CachedDbQuery is expected to wrap a query statement.
        NdDbQueryStatement ndDbQueryStatement = (NdDbQueryStatement) aQueryHandle.getObject();
        // An untracked statement is closed at once and true is returned; a tracked one is closed
        // only when isLastStatement is set, and otherwise false tells the caller that it stays
        // open.
        if ( ! ndDbQueryStatement.isTrackedStatement() ) {
            ndDbQueryStatement.closeStatement();
            aQueryHandle.setObject( null );
            return true;
        }
        else if ( isLastStatement ) {
            ndDbQueryStatement.closeStatement();
            aQueryHandle.setObject( null );
            return true;
        }
        else {
            return false;
        }
    }

    public  void		deleteQueryResultSet(DbQuery	aQueryHandle) {
        ( (NdDbQueryStatement) aQueryHandle.getObject() ).closeResultSet();
    }

    /**
     * Optional: without it, execute runs the text on a fresh plain statement each time.
     */
    public  void		prepare(DbQuery	aQueryHandle) {
        ( (NdDbQueryStatement) aQueryHandle.getObject() ).prepare2();
    }

    public  void		execute(DbQuery dbQuery) {
        ( (NdDbQueryStatement) dbQuery.getObject() ).execute2();
    }

    /**
     * Binds the values the caller passes, without going through the provider lookup.
     */
    public  void		execute(DbQuery	dbQuery, NdDbBoundValue[] dbBoundValues) {
        ( (NdDbQueryStatement) dbQuery.getObject() ).executeWithValues(dbBoundValues);
    }

    public  ResultMetaInfo getResultMetaInfo(DbQuery	dbQuery) {
        return ( (NdDbQueryStatement) dbQuery.getObject() ).getResultMetaInfo2();
    }

    public  NdDbQueryResults	getNextResults(DbQuery	dbQuery, int	maxResults) {
        return ( (NdDbQueryStatement) dbQuery.getObject() ).getNextResults2(maxResults);
    }

    /**
     * Wraps the live result set, whose cursor is shared with getNextResults.
     */
    public  NdDbResultSet getResultSet(DbQuery	dbQuery)	{
        ResultSet resultSet = ( (NdDbQueryStatement) dbQuery.getObject() ).getResultSet2();
        return new NdDbResultSet(this, dbQuery, resultSet);
    }

    public  DbStatement	createUpdate(NdDbMapClassKey	dbMapClassKey, SimpleColumnSpec	sqlSource) {
        // Update statements give a DbStatement; its execution status holds the update count.
        NdDbUpdateStatement	ndDbUpdateStatement = new NdDbUpdateStatement(dbMapClassKey, sqlSource);
        DbStatement query = new DbStatement(this, ndDbUpdateStatement);
        return query;
    }

    public  boolean		deleteQuery(DbStatement	aQueryHandle, boolean isLastStatement) {
        // Same close-or-keep rule as deleteQuery for DbQuery.
        NdDbUpdateStatement ndDbUpdateStatement = (NdDbUpdateStatement) aQueryHandle.getObject();
        if ( ! ndDbUpdateStatement.isTrackedStatement() ) {
            ndDbUpdateStatement.closeStatement();
            aQueryHandle.setObject( null );
            return true;
        }
        else if ( isLastStatement ) {
            ndDbUpdateStatement.closeStatement();
            aQueryHandle.setObject( null );
            return true;
        }
        else {
            return false;
        }
    }

    public  void		deleteQueryResultSet(DbStatement	aQueryHandle) {
        ( (NdDbUpdateStatement) aQueryHandle.getObject() ).closeResultSet();
    }

    public  void		prepare(DbStatement aQueryHandle) {
        ( (NdDbUpdateStatement) aQueryHandle.getObject() ).prepare2();
    }

    public  void		execute(DbStatement	dbQuery) {
        ( (NdDbUpdateStatement) dbQuery.getObject() ).execute2();
    }

    public  void		execute(DbStatement	dbQuery, NdDbBoundValue[ ] boundValues) {
        ( (NdDbUpdateStatement) dbQuery.getObject() ).executeWithValues(boundValues);
    }

    /**
     * Returns -1 before any execution and after a failed one.
     */
    public  int 		getExecutionStatus(DbStatement dbQuery) {
        return ( (NdDbUpdateStatement) dbQuery.getObject() ).getExecutionStatus2();
    }

    // Call statement functions
    public  CachedDbQuery		createCall(NdDbMapClassKey	dbMapClassKey, SimpleColumnSpec	sqlSource) {
        // Call statements are wrapped in CachedDbQuery, which deleteQuery routes back to
        // deleteCall.
        NdDbCallStatement	callStatement = new NdDbCallStatement(dbMapClassKey, sqlSource);
        CachedDbQuery query = new CachedDbQuery(this, callStatement);
        return query;
    }
    public  boolean	deleteCall(CachedDbQuery call, boolean isLastStatement)  {
        // Same close-or-keep rule as deleteQuery; call statements are never registered for
        // tracking.
        NdDbCallStatement ndDbCallStatement = (NdDbCallStatement) call.getObject();
        if ( ! ndDbCallStatement.isTrackedStatement() ) {
            ndDbCallStatement.closeStatement();
            call.setObject( null );
            return true;
        }
        else if ( isLastStatement ) {
            ndDbCallStatement.closeStatement();
            call.setObject( null );
            return true;
        }
        else {
            return false;
        }
    }

    public  void		deleteCallResultSet(CachedDbQuery call) {
        ( (NdDbCallStatement) call.getObject() ).closeResultSet();
    }

    public  void		prepare(CachedDbQuery call) {
        ( (NdDbCallStatement) call.getObject() ).prepare2();
    }

    public  void		execute(CachedDbQuery dbQuery) {
        ( (NdDbCallStatement) dbQuery.getObject() ).execute2();
    }

    public void		execute(CachedDbQuery dbQuery, NdDbBoundValue[] dbBoundValues) {
        ( (NdDbCallStatement) dbQuery.getObject() ).executeWithValues(dbBoundValues);
    }

    public  ResultMetaInfo	getResultMetaInfo(CachedDbQuery dbQuery) {
        return ( (NdDbCallStatement) dbQuery.getObject() ).getResultMetaInfo2();
    }

    public  NdDbQueryResults	getNextResults(CachedDbQuery dbQuery, int maxResults) {
        return ( (NdDbCallStatement) dbQuery.getObject() ).getNextResults2(maxResults);
    }

    public  NdDbResultSet getResultSet(CachedDbQuery dbQuery)	{
        ResultSet resultSet =  ( (NdDbCallStatement) dbQuery.getObject() ).getResultSet2();
        return new NdDbResultSet(this, dbQuery, resultSet);
    }

    // Modifying call functions.
    public  PreparedDbStatement createUpdateCall(NdDbMapClassKey dbMapClassKey, SimpleColumnSpec	sqlSource) {
        // Update calls are wrapped in PreparedDbStatement; their execution status holds the update
        // count.
        NdDbUpdateCallStatement callStatement = new NdDbUpdateCallStatement(dbMapClassKey, sqlSource);
        return new PreparedDbStatement(this, callStatement);
    }

    public  boolean	deleteCall(PreparedDbStatement updateCall, boolean isLastStatement) {
        // Same close-or-keep rule as the other delete methods.
        NdDbUpdateCallStatement ndDbUpdateCallStatement = (NdDbUpdateCallStatement) updateCall.getObject();
        if ( ! ndDbUpdateCallStatement.isTrackedStatement() ) {
            ndDbUpdateCallStatement.closeStatement();
            updateCall.setObject( null );
            return true;
        }
        else if ( isLastStatement ) {
            ndDbUpdateCallStatement.closeStatement();
            updateCall.setObject( null );
            return true;
        }
        else {
            return false;
        }    }

    public  void		deleteCallResultSet(PreparedDbStatement updateCall) {
        ( (NdDbUpdateCallStatement) updateCall.getObject() ).closeResultSet();
    }

    public  void		prepare(PreparedDbStatement updateCall) {
        ( (NdDbUpdateCallStatement) updateCall.getObject() ).prepare2();
    }

    public  void		execute(PreparedDbStatement updateCall) {
        ( (NdDbUpdateCallStatement) updateCall.getObject() ).execute2();
    }

    public void		execute(PreparedDbStatement updateCall, NdDbBoundValue[] dbBoundValues) {
        ( (NdDbUpdateCallStatement) updateCall.getObject() ).executeWithValues(dbBoundValues);
    }

    /**
     * Returns -1 before any execution and after a failed one.
     */
    public  int 		getExecutionStatus(PreparedDbStatement updateCall) {
        return ( (NdDbUpdateCallStatement) updateCall.getObject() ).getExecutionStatus2();
    }

    /**
     * Closes tracked statements whose object handles are gone, then has NdDbConnection clean up
     * its connection pool providers.
     */
    public static void reset() {
        cleanUpPreparedStatements();
        NdDbConnection.cleanUpConnectionPoolProviders();
    }
}
