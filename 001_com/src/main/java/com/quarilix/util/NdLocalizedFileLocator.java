package com.quarilix.util;

import com.quarilix.system.NdThreadLocalLocale;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

/**
 * Locates resource streams and files for the thread's locale, falling back from language_country
 * to language only and then to the unsuffixed name.
 */
public class NdLocalizedFileLocator {

    /**
     * Utility methods for locating and opening input streams to files.
     */

    /**
     * The Locale the was created for the Spanish-Spain combination.
     */
    private static final Locale spanishSpainLocale = new Locale( "es", "ES" );

    /**
     * The Locale the was created for the Portuguese-Brazil combination.
     */
    private static final Locale portugueseBrazilLocale = new Locale( "pt", "BR" );

    /**
     * The Locale objects for the languages that are translated.
     */
    private static final Locale[] translationLocales = { Locale.FRANCE,
            Locale.GERMANY,
            spanishSpainLocale,
            portugueseBrazilLocale,
            Locale.CHINA,
            Locale.JAPAN };

    /**
     * Flag to indicate whether files should be searched for using only the exact locale specified.
     */
    private static final boolean useExactLocale;

    static {
        // Check the flag value to use. The default is to use the translationLocale
        // value.
        useExactLocale = NdSystemProperties.getBooleanSystemProperty( "nd.useExactLocaleForStrings" ); //$NON-NLS-1$
    }

    /**
     * Open an input stream for a localized version of a resource.
     */
    static InputStream openLocalizedStream( NdClassLoadingContext context,
            Class clazz,
            String baseName,
            String ext,
            String[] resourceDirectories,
            boolean external ) {

        InputStream input = null;

        // Check for the thread context's locale. If it is not
        // the US locale then there is a chance we can find a
        // localized version of the file.
        Locale locale = NdThreadLocalLocale.getThreadLocalLocale();
        // For the US locale the suffixed lookups are skipped, and only the base file is used.
        if( !locale.equals( Locale.US ) ) {

            // First attempt to find a file localized with both the
            // language and the country of the locale.
            input = NdIOUtil.getResourceAsStream( context,
                    clazz,
                    getLocalizedFileName( baseName, ext ),
                    resourceDirectories,
                    external );

            if( input == null ) {

                // Attempt to find a file that was just localized with the
                // language of the locale.
                input = NdIOUtil.getResourceAsStream( context,
                        clazz,
                        baseName + "_" + locale.getLanguage() + ext,
                        resourceDirectories,
                        external );
            }
        }

        if( input == null ) {

            // Just use the basic file.
            input = openNonLocalizedStream( context, clazz, baseName, ext, resourceDirectories, external );
        }

        return input;
    }

    static InputStream openLocalizedStreamDefault( NdClassLoadingContext context, Class clazz, String baseName, String ext ) {
        // A null directory list and external=false leave the search to NdIOUtil's defaults.
        return openLocalizedStream( context, clazz, baseName, ext, null, false );
    }

    /**
     * Open an input stream for a localized version of a resource.
     */
    public static InputStream getLocalizedFileAsStream( Class clazz, String baseName, String ext, String defaultResourceDirectory ) {
        return getLocalizedFileAsStream( null, clazz, baseName, ext, defaultResourceDirectory );
    }

    /**
     * Open an input stream for a localized version of a resource.
     */
    public static InputStream getLocalizedFileAsStream( NdClassLoadingContext context,
            Class clazz,
            String baseName,
            String ext,
            String defaultResourceDirectory ) {
        // External lookups search the product's external resource directories built from
        // defaultResourceDirectory.
        return openLocalizedStream( context,
                clazz,
                baseName,
                ext,
                NdProductInfo.getProductExternalResourceDirs( defaultResourceDirectory ),
                true );
    }

    /**
     * Open an input stream for a non-localized version of the file
     */
    static InputStream openNonLocalizedStream( NdClassLoadingContext context,
            Class clazz,
            String name,
            String ext,
            String[] resourceDirectories,
            boolean external ) {

        // Just use the basic file.
        return NdIOUtil.getResourceAsStream( context, clazz, name + ext, resourceDirectories, external );
    }

    static InputStream openNonLocalizedStreamDefault( NdClassLoadingContext context, Class clazz, String name, String ext ) {

        return openNonLocalizedStream( context, clazz, name, ext, null, false );
    }

    /**
     * Open an input stream for a non-locaalized version of the file
     */
    public static InputStream getNonLocalizedFileAsStream( Class clazz, String name, String ext, String defaultResourceDirectory ) {
        return getNonLocalizedFileAsStream( null, clazz, name, ext, defaultResourceDirectory );
    }

    /**
     * Open an input stream for a non-locaalized version of the file
     */
    public static InputStream getNonLocalizedFileAsStream( NdClassLoadingContext context,
            Class clazz,
            String name,
            String ext,
            String defaultResourceDirectory ) {
        return openNonLocalizedStream( context,
                clazz,
                name,
                ext,
                NdProductInfo.getProductExternalResourceDirs( defaultResourceDirectory ),
                true );
    }

    /**
     * Fetch a file for a baseFileName classified for the current locale, it any. If the file cannot
     * be found in the current directory for the current locale, it will search for a more generic
     * file. If no file is found, null is returned.
     */
    public static File getLocalizedFile( String baseFileName, String ext ) {

        Locale locale = NdThreadLocalLocale.getThreadLocalLocale();
        // With the default setting, any locale whose language is translated is replaced by that
        // translation's locale, for example de_AT becomes de_DE.
        if( !useExactLocale ) {
            locale = getTranslationLocale( locale );
        }

        // First attempt to find a file localized with both the
        // language and the country of the locale.
        String fileName = baseFileName + "_" + locale.getLanguage() + "_" + locale.getCountry() + ext;
        // Relative names resolve against the current working directory, not the classpath.
        File file = new File( fileName );
        if( !file.exists() ) {
            // Attempt to find a file that was just localized with the
            // language of the locale.
            fileName = baseFileName + "_" + locale.getLanguage() + ext;
            file = new File( fileName );
            if( !file.exists() ) {

                // We did not find a localized file.
                file = getNonLocalizedFile( baseFileName, ext );
            }
        }

        return file;
    }

    /**
     * Fetch a file for a baseFileName that is NOT classified for the current locale, if any. If the
     * file cannot be found, null is returned.
     */
    public static File getNonLocalizedFile( String baseFileName, String ext ) {

        String fileName = baseFileName + ext;
        File file = new File( fileName );
        if( !file.exists() ) {
            file = null;
        }

        return file;
    }

    public static String getLocalizedFileName( String baseFileName, String ext ) {
        Locale locale = NdThreadLocalLocale.getThreadLocalLocale();
        if( !useExactLocale ) {
            locale = getTranslationLocale( locale );
        }
        // The US check happens after mapping, so a locale such as en_GB, which has no translation,
        // still gets an _en_GB suffix.
        if( !locale.equals( Locale.US ) ) {
            return baseFileName + "_" + locale.getLanguage() + "_" + locale.getCountry() + ext;
        } else {
            return baseFileName + ext;
        }
    }

    /**
     * Check if a locale supplied for one of the languages that we have strings translated into. The
     * check is normally done based the Locale's languague. Exceptions to this are for simplified
     * Chinese and traditional Chinese, which are supplied with the same language designation. If
     * the Locale is for one of the currently translated languages, then that Locale object is
     * returned. Otherwise, the Locale supplied is returned.
     */
    public static Locale getTranslationLocale( Locale locale ) {
        final String language = locale.getLanguage();

        // Simplified Chinese and traditional Chinese hae the same
        // language designation. So, we'll special case them.
        if( language.equals( "zh" ) ) {
            String country = locale.getCountry();
            if( country.equals( "TW" ) || country.equals( "HK" ) || country.equals( "MO" ) ) {
                return locale;
            }
        }

        // Find the Locale that corresponds to the language for the
        // locale that was supplied.
        for( int i = 0; i < translationLocales.length; i++ ) {
            Locale translationLocale = translationLocales[i];
            if( language.equals( translationLocale.getLanguage() ) ) {
                return translationLocale;
            }
        }

        // There is no translation for the language of the supplied
        // locale.
        return locale;
    }
}
