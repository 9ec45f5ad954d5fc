package com.quarilix.util;

/**
 * Holds the loaders for the license key strings and, optionally, the PMML executor keys, read
 * either from injected key bytes or from the license directory.
 */
public class NdLicenseKeyStrings {

    /**
     * The loader instance used to pull the values out of the property file.
     */
    private static NdStringsLoader licenseKeysLoader;

    /**
     * The loader instance used to pull the values out of the PMML executor keys property file.
     */
    private static NdStringsLoader pmmlKeysLoader;

    /**
     * Name of the resource bundle of the resource file that the license key strings will be loaded
     * from.
     */
    private static String licenseKeysBundle = "com.quarilix.licenseKeys"; //$NON-NLS-1$

    /**
     * Name of the resource file that the license key strings will be loaded from.
     */
    private static String keysResourceName = "keys"; //$NON-NLS-1$

    /**
     * Name of the resource file that holds the PMML license key string.
     */
    private static String pmmlKeysResourceName = "keys-pmml-executor"; //$NON-NLS-1$

    /**
     * Key bytes used instead of the license key files, if set.
     */
    private static byte[] keyBytes;

    /**
     * This method ensures that the license key string values are loaded. It calls
     * loadFromLicenseDirectory().
     */
    private static void ensureLoaded() {
        // This reloads on every call, so each lookup rebuilds both loaders and picks up a changed
        // key file or newly set key bytes.
        loadFromLicenseDirectory();
    }

    /**
     * Attempt to load the encrypted license keys.
     * @param keyBytes byte array containing the keys
     */
    private static void loadFromBytes( byte[] keyBytes ) {
        try {
            // The main keys and the PMML keys come from the same bundle under different resource
            // names; only a failure loading the main keys is reported.
            licenseKeysLoader = new NdStringsLoader( NdLicenseKeyStrings.class, NdLicenseKeyStrings.licenseKeysBundle,
                    NdLicenseKeyStrings.keysResourceName, false, false, keyBytes );
            // The PMML key file is optional. If it fails to load, pmmlKeysLoader keeps its
            // previous value, which is null if it was never loaded.
            try {
                pmmlKeysLoader = new NdStringsLoader( NdLicenseKeyStrings.class, NdLicenseKeyStrings.licenseKeysBundle,
                        NdLicenseKeyStrings.pmmlKeysResourceName, false, false, keyBytes );
            } catch( RuntimeException e ) {
                // no pmml keys present
            }
        } catch( RuntimeException e ) {
            // On failure the message goes to stderr and licenseKeysLoader keeps its previous
            // value; the getters return the key itself when it is null.
            System.err.println( NdStrings.format1( "UnableToFindLicenseKeyFile",
                    NdLicenseKeyStrings.licenseKeysBundle ) ); //$NON-NLS-1$
        }

    }

    /**
     * Sets the key bytes to be used for initializing the license keys. If null, the actual key file
     * will be used instead.
     * @param keyBytes
     */
    static void setKeyBytes( byte[] keyBytes ) {
        // Once set, the bytes take priority over the license directory on every later load, until
        // null is set again.
        NdLicenseKeyStrings.keyBytes = keyBytes;
    }

    /**
     * This method loads the license key string values from the key bytes, if set, or else from the
     * file that is in the license key directory determined by the
     * NdProductInfo.getLicenseDirectory() method.
     */
    static void loadFromLicenseDirectory() {

        // Injected bytes replace the directory lookup completely; the directory is not consulted
        // at all.
        if( keyBytes != null ) {
            loadFromBytes( keyBytes );
            return;
        }

        try {
            String licenseDirectory = NdProductInfo.getLicenseDirectory();
            String[] licenseDirectories = null;
            // A null directory is passed on as a null array and left for NdStringsLoader to
            // handle.
            if( licenseDirectory != null ) {
                // Note that the constructor for NdStringsLoader expects an array
                // of directories, rather than a single directory.
                licenseDirectories = new String[] { licenseDirectory };
            }
            licenseKeysLoader = new NdStringsLoader( NdLicenseKeyStrings.class, NdLicenseKeyStrings.licenseKeysBundle,
                    NdLicenseKeyStrings.keysResourceName, false, false, licenseDirectories );
            try {
                pmmlKeysLoader = new NdStringsLoader( NdLicenseKeyStrings.class, NdLicenseKeyStrings.licenseKeysBundle,
                        NdLicenseKeyStrings.pmmlKeysResourceName, false, false, licenseDirectories );
            } catch( RuntimeException e ) {
                // no pmml keys present, fail silently
            }
        } catch( RuntimeException e ) {
            // We could not locate the properties file containing
            // the license keys
            System.err.println( NdStrings.format1( "UnableToFindLicenseKeyFile",
                    NdLicenseKeyStrings.licenseKeysBundle ) ); // $NON-NLS-1$
        }
    }

    /**
     * Get the license key string for the key, or the supplied default value if there is no such
     * license key string present.
     */
    static String getStringOrDefault( String key, String defaultValue ) {
        // "N/A" is returned only when neither loader is available, because defaultValue is not
        // applied in that case.
        String s = "N/A"; //$NON-NLS-1$

        ensureLoaded();

        // The PMML executor key is looked up in its own file first.
        boolean gotKey = false;
        // Only this one key is looked up in the PMML file first. A loader returns the key itself
        // when it has no entry, so equality with the key means the lookup missed.
        if( key != null && key.equals( "NdPmmlExecutor" ) ) { //$NON-NLS-1$
            if( pmmlKeysLoader != null ) {
                s = pmmlKeysLoader.get( key );
                if( !s.equals( key ) ) {
                    gotKey = true;
                }
            }
        }

        if( !gotKey ) {
            if( licenseKeysLoader != null ) {
                s = licenseKeysLoader.get( key );
                // A miss in the main file returns defaultValue. A null defaultValue then makes the
                // trim() call below throw a NullPointerException.
                if( s.equals( key ) ) {
                    s = defaultValue;
                }
            }
        }

        return s.trim();
    }

    /**
     * Get a string from the file with the key strings.
     * 
     * @param key
     *            the keyword associated with the string to be retrieved.
     * @return the string associated with the keyword or the keyword if a string cannot be obtained
     *         for the keyword.
     */
    static String getString( String key ) {

        // When no key file could be loaded, the key itself is returned, which matches a loader's
        // own result for a missing entry.
        ensureLoaded();

        if( licenseKeysLoader == null ) {
            return key;
        } else {
            return licenseKeysLoader.get( key );
        }
    }

    /**
     * Get a formatted string from the file with the key strings.
     * 
     * @param key
     *            the keyword associated with the string to be retrieved.
     * @param args
     *            the array of arguments to format within the string.
     * @return the formatted string associated with the keyword or the keyword if a string cannot be
     *         obtained for the keyword.
     */
    static String getStringWithArray( String key, Object[] args ) {

        // The formatting itself is done by NdStringsLoader.format; this method only guards against
        // a missing loader.
        ensureLoaded();

        if( licenseKeysLoader == null ) {
            return key;
        } else {
            return licenseKeysLoader.format( key, args );
        }
    }

    /**
     * Get a formatted string from the file with the key strings.
     * 
     * @param key
     *            the keyword associated with the string to be retrieved.
     * @param arg1
     *            the first argument to format within the string.
     * @return the formatted string associated with the keyword or the keyword if a string cannot be
     *         obtained for the keyword.
     */
    static String getStringWithArg( String key, Object arg1 ) {

        ensureLoaded();

        if( licenseKeysLoader == null ) {
            return key;
        } else {
            return licenseKeysLoader.format( key, arg1 );
        }
    }

    /**
     * Get a formatted string from the file with the key strings.
     * 
     * @param key
     *            the keyword associated with the string to be retrieved.
     * @param arg1
     *            the first argument to format within the string.
     * @param arg2
     *            the second argument to format within the string.
     * @return the formatted string associated with the keyword or the keyword if a string cannot be
     *         obtained for the keyword.
     */
    static String getStringWithTwoArgs( String key, Object arg1, Object arg2 ) {

        ensureLoaded();

        if( licenseKeysLoader == null ) {
            return key;
        } else {
            return licenseKeysLoader.format( key, arg1, arg2 );
        }
    }

    /**
     * Get a formatted string from the file with the key strings.
     * 
     * @param key
     *            the keyword associated with the string to be retrieved.
     * @param arg1
     *            the first argument to format within the string.
     * @param arg2
     *            the second argument to format within the string.
     * @param arg3
     *            the third argument to format within the string.
     * @return the formatted string associated with the keyword or the keyword if a string cannot be
     *         obtained for the keyword.
     */
    static String getStringWithThreeArgs( String key, Object arg1, Object arg2, Object arg3 ) {

        ensureLoaded();

        if( licenseKeysLoader == null ) {
            return key;
        } else {
            return licenseKeysLoader.format( key, arg1, arg2, arg3 );
        }
    }

    /**
     * Get a formatted string from the file with the key strings.
     * 
     * @param key
     *            the keyword associated with the string to be retrieved.
     * @param arg1
     *            the first argument to format within the string.
     * @param arg2
     *            the second argument to format within the string.
     * @param arg3
     *            the third argument to format within the string.
     * @param arg4
     *            the fourth argument to format within the string.
     * @return the formatted string associated with the keyword or the keyword if a string cannot be
     *         obtained for the keyword.
     */
    static String getStringWithFourArgs( String key, Object arg1, Object arg2, Object arg3, Object arg4 ) {

        ensureLoaded();

        if( licenseKeysLoader == null ) {
            return key;
        } else {
            return licenseKeysLoader.format( key, arg1, arg2, arg3, arg4 );
        }
    }
}
