/*
 * Finds resources and files by trying a locale-specific name before the plain one. Streams come
 * from NdIOUtil.getResourceAsStream, optionally with external directories, which the public
 * product-name variants take from NdProductInfo. Files are resolved as plain paths.
 */
package com.quarilix.util;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

/**
 * NdLocalizedFileLocator provides methods for locating files, 
 * i.e. resources, i.e. localized strings, etc.
 */
public class NdLocalizedFileLocator
{
	/**
	 * For a non-US default locale such as fr_CA, with base "msgs" and extension ".txt", it tries
	 * msgs_fr_CA.txt, then msgs_fr.txt, then msgs.txt. For Locale.US only msgs.txt is tried. The
	 * result is null if the last lookup also yields null.
	 */
	static InputStream getLocalizedStream(
		Class clazz,
		String baseName,
		String extension,
		String[] exDirs,
		boolean searchEx )
	{
		InputStream inStream = null;
		Locale locale = Locale.getDefault();
		if ( !locale.equals( Locale.US ) ) {
			inStream = NdIOUtil.getResourceAsStream( clazz,
				getLocalizedFileName( baseName, extension ),
				exDirs, searchEx );

			if ( inStream == null ) { // fall back to the language-only name
				inStream = NdIOUtil.getResourceAsStream( clazz,
					baseName + "_" + locale.getLanguage() + extension,
					exDirs, searchEx );
			}
		}
		if ( inStream == null ) {
			inStream = getNonLocalizedStream( clazz, baseName, extension,
			                exDirs, searchEx );
		}

		return inStream;
	}

	/**
	 * Uses no external directories and turns off the external search.
	 */
	static InputStream getLocalizedStream(
		Class clazz,
		String baseName,
		String extension )
	{
		return getLocalizedStream( clazz, baseName, extension, null, false );
	}

	/**
	 * Uses the product's external resource directories and turns the external search on.
	 */
	public static InputStream getLocalizedFileAsStream(
		Class clazz,
		String baseName,
		String extension,
		String productName )
	{
		return getLocalizedStream(
			clazz,
			baseName,
			extension,
			NdProductInfo.getProductExternalResourceDirs( productName ),
			true );
	}

	static InputStream getNonLocalizedStream(
		Class clazz,
		String baseName,
		String extension,
		String[] exDirs,
		boolean searchEx )
	{
		return 	NdIOUtil.getResourceAsStream(
				clazz,
				baseName + extension,
				exDirs, searchEx );
	}

	static InputStream getNonLocalizedStream(
		Class clazz,
		String baseName,
		String extension )
	{
		return getNonLocalizedStream( clazz, baseName, extension, null, false );
	}

	public static InputStream getNonLocalizedFileAsStream(
		Class clazz,
		String baseName,
		String extension,
		String productName )
	{
		return getNonLocalizedStream(
			clazz,
			baseName,
			extension,
			NdProductInfo.getProductExternalResourceDirs( productName ),
			true );
	}

	/**
	 * Unlike the stream lookup, this makes no exception for Locale.US: under en_US it tries
	 * base_en_US, then base_en, then the plain name. It returns null when none of these files
	 * exists.
	 */
	public static File getLocalizedFile( String baseName, String extension )
	{
		Locale locale = Locale.getDefault();
		String localizedFileName = baseName + "_" + locale.getLanguage() + "_" +
		                                   locale.getCountry() + extension;
		File ret = new File( localizedFileName );
		if ( !ret.exists() ) {
			localizedFileName = baseName + "_" + locale.getLanguage() + extension;

			ret = new File( localizedFileName );
			if ( !ret.exists() ) {
				ret = getNonLocalizedFile( baseName, extension );
			}
		}

		return ret;
	}

	public static File getNonLocalizedFile( String baseName, String extension )
	{
		String nonLocalizedFileName = baseName + extension;
		File ret = new File( nonLocalizedFileName );

		if ( !ret.exists() ) {
			ret = null;
		}
		return ret;
	}

	/**
	 * Builds only the language_country form for non-US locales; the language-only fallback is
	 * handled by the callers.
	 */
	public static String getLocalizedFileName( String baseName, String extension )
	{
		Locale locale = Locale.getDefault();
		String localizedFileName;

		if ( !locale.equals( Locale.US ) ) {
			localizedFileName = baseName + "_" + locale.getLanguage() + "_" +
			                     locale.getCountry() + extension;
		}
		else {
			localizedFileName = baseName + extension;
		}

		return localizedFileName;
	}
}
