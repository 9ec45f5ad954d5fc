package com.quarilix.util.logging;

import com.quarilix.dynobj.xml.NdConfigurationRuntimeException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A <code>NdLogManager</code> that manages named loggers and named log
 * handlers.
 * 
 */
public class NdNamedLogManager implements NdLogManager {
	/**
    * Returns the singleton instance of this class.
    * 
    * @return singleton instance of this class.
    */
	public static NdLogManager getInstance() {
		// The instance is created once when the class is loaded, with the INFO default level.
		return instance;
	}

	/**
    * A hash of name/value pairs. A name is a logger name and the value an
    * <code>NdLogger</code> for that key.
    */
	private HashMap loggers;

	/**
    * A hash of name/value pairs. A name is a handler id and the value an
    * <code>NdLogHandler</code> for that key.
    */
	private HashMap logHandlers;

	/**
    * The default log level for loggers returned from
    * <code>getLogger(String)</code>.
    */
	private NdLogLevel defaultLevel;

	/**
    * Constructs an <code>NdNamedLogManager</code> with a default log level
    * of <code>NdLogLevel.INFO</code>.
    */
	public NdNamedLogManager() {
		this(NdLogLevel.INFO);
	}

	/**
    * Constructs an <code>NdNamedLogManager</code> with the specified default
    * log level.
    * 
    * @param defaultLevel
    *           default log level for loggers returned from
    *           <code>getLogger(String)</code>.
    */
	public NdNamedLogManager(NdLogLevel defaultLevel) {
		this.defaultLevel = defaultLevel;
		loggers = new HashMap();
		logHandlers = new HashMap();
	}

	/**
    * {@inheritDoc}
    */
	@Override
	public NdLogger getLogger(Class c) {
		return getLogger(c.getName());
	}

	/**
    * {@inheritDoc}
    */
	@Override
	public NdLogger getLogger(Class c, String id) {
		return getLogger(c.getName(), id);
	}

	/**
    * {@inheritDoc}
    */
	@Override
	public synchronized NdLogger getLogger(String name) {
		// Access to the map is synchronized, so two threads asking for the same new name get the
		// same logger.
		NdLogger cachedLogger = (NdLogger) loggers.get(name);

		if (cachedLogger == null) {
			// Find first parent logger to get a default log level.
			// If none found, use the default log level.
			String trimmedName = name;
			NdLogLevel logLevel = defaultLevel;
			
			// This walks up the dotted (or colon-suffixed) name one segment at a time and takes the level of the
			// nearest cached ancestor. For "a.b.c" it checks "a.b" and then "a", and uses
			// defaultLevel if neither is cached. Loggers created later for a parent do not change
			// children that already exist.
			while (lastSeparator(trimmedName) != -1) {
				trimmedName = trimmedName.substring(0,
						lastSeparator(trimmedName));
				NdLogger parentLogger = (NdLogger) loggers.get(trimmedName);
				
				if (parentLogger != null) {
					logLevel = parentLogger.getLevel();
					break;
				}
			}

			NdNamedLogger logger = new NdNamedLogger(name, logLevel);
			
			loggers.put(name, logger);
			
			return logger;
		} else {
			return cachedLogger;
		}
	}

	/**
    * Returns the index of the last '.' or ':' in the name, or -1 if none.
    */
	private static int lastSeparator(String name) {
		return Math.max(name.lastIndexOf('.'), name.lastIndexOf(':'));
	}

	/**
    * {@inheritDoc}
    */
	@Override
	public NdLogger getLogger(String category, String id) {
		if (id != null) {
			// A non-null id makes a separate logger named "category:id". Its parent lookup also
			// splits on the colon, so "x.Y:7" inherits from "x.Y".
			return getLogger(category + ":" + id);
		} else {
			return getLogger(category);
		}
	}

	/**
    * {@inheritDoc}
    */
	@Override
	public synchronized NdLogger getLogger(NdLoggerConfig loggerConfig) {
		String category = loggerConfig.getName();

		if ((category == null) || (category.length() == 0)) {
			// A config with a missing or empty name is stored under "RootLogger".
			category = "RootLogger";
		}

		// Only the first config for a category takes effect; later configs with the same name just
		// return the cached logger. A logger created earlier by getLogger(String) also blocks the
		// config.
		if (loggers.containsKey(category) == false) {
			// Set the log level.
			NdLogLevel logLevel = defaultLevel;
			if (loggerConfig.getLogLevel() != null) {
				logLevel = NdLogLevel.parse(loggerConfig.getLogLevel());
			}

			NdNamedLogger logger = new NdNamedLogger(category, logLevel);

			NdLogHandlerFactory[] logHandlerFactories = loggerConfig
					.getAllLogHandlerFactories();
			String[] logHandlerNames = loggerConfig.getNamedLogHandler();

			// Remove default logger handlers if any configured or named.
			if ((logHandlerFactories.length > 0)
					|| ((logHandlerNames != null) && (logHandlerNames.length > 0))) {
				// A new logger starts with its own console handler. That handler is dropped only
				// when some other handler is given, so unconfigured loggers still print to the
				// console.
				NdLogHandler[] handlers = logger.getHandlers();
				for (int i = 0; i < handlers.length; ++i) {
					logger.removeHandler(handlers[i]);
				}
			}

			// Set named log handlers.
			if (logHandlerNames != null) {
				for (int i = 0; i < logHandlerNames.length; ++i) {
					NdLogHandler logHandler = getLogHandler(logHandlerNames[i]);
					
					// Named handlers must already be registered with this manager, so the manager
					// factory's handlers have to be set up before loggers are configured. An
					// unknown name throws, and the logger is then never cached.
					if (logHandler == null) {
						throw new NdConfigurationRuntimeException(NdStrings
								.format("NamedHandlerNotFound",
										logHandlerNames[i]));
					}

					logger.addHandler(logHandler);
				}
			}

			// Set non-named log handlers if any configured.
			for (int i = 0; i < logHandlerFactories.length; ++i) {
				// A handler factory with no level takes this logger's level. This changes the
				// factory held in the config, so the level stays set if the config is reused.
				if (logHandlerFactories[i].getLogLevel() == null) {
					logHandlerFactories[i].setLogLevel(logLevel.getName());
				}

				logger.addHandler(logHandlerFactories[i].createLogHandler());
			}

			loggers.put(category, logger);
		}

		return getLogger(category);
	}

	/**
    * {@inheritDoc}
    */
	@Override
	public synchronized NdLogger getRegisteredLogger(String hashKey) {
		return (NdLogger) loggers.get(hashKey);
	}

	/**
    * {@inheritDoc}
    */
	@Override
	public void registerLogHandler(String id, NdLogHandler logHandler) {
		// If the id is already registered, the first handler is kept and the new one is silently
		// ignored.
		if (logHandlers.containsKey(id) == false) {
			logHandlers.put(id, logHandler);
		}
	}

	/**
    * {@inheritDoc}
    */
	@Override
	public NdLogHandler getLogHandler(String id) {
		return (NdLogHandler) logHandlers.get(id);
	}

	/**
    * {@inheritDoc}
    */
	@Override
	public void close() throws IOException {
		// Only registered handlers are closed here. Handlers created from logger configs and the
		// loggers' console handlers are not in this map.
		for (Iterator iter = logHandlers.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			((NdLogHandler) entry.getValue()).close();
		}
	}

	/**
    * {@inheritDoc}
    */
	@Override
	public synchronized String[] getRegisteredLoggerNames() {
		if (loggers.size() == 0) {
			// An empty registry gives null rather than an empty array, so callers must check for
			// null.
			return null;
		}
		
		String[] names = new String[loggers.size()];
		int i = 0;
		
		Iterator iter = loggers.keySet().iterator();
		while (iter.hasNext()) {
			names[i++] = (String) iter.next();
		}

		return names;
	}

	/**
    * Singleton instance of this class.
    */
	private static NdLogManager instance = new NdNamedLogManager();
}
