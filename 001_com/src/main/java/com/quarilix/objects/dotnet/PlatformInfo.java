package com.quarilix.objects.dotnet;

/**
 * PlatformInfo interface.
 */
public interface PlatformInfo {

    /**
     * Determine the name of the runtime platform.
     *
     * @return the name of the underlying platform.
     */
    String getOsName();

    /**
     * Determine the version of the runtime platform.
     *
     * @return the version of the underlying platform.
     */
    String getOsVersion();

    /**
     * Check whether the underlying platform is a flavor of Windows.
     *
     * @return true if the underlying platform is Windows.
     */
    boolean isWindows();

    /**
     * Check whether the underlying platform is a flavor of Linux.
     *
     * @return true if the underlying platform is Linux.
     */
    boolean isLinux();

    /**
     * Check whether the underlying platform is a flavor of Mac.
     *
     * @return true if the underlying platform is Mac-based.
     */
    boolean isMac();

    /**
     * Check whether the underlying platform is a flavor of Solaris.
     *
     * @return true if the underlying platform is a flavor of Solaris.
     */
    boolean isSolaris();

    /**
     * Check whether the underlying Java environment can make calls to UNIX OS utilities.
     *
     * @return true if the underlying platform has access to UNIX utilities.
     */
    boolean isUnix();

    /**
     * Check whether the underlying platform runs processors with little endian byte order.
     *
     * @return true if the underlying platform runs processors with little endian byte order.
     */
    boolean isLittleEndian();

    /**
     * Check whether the underlying platform is headless.
     *
     * @return true if the underlying platform is headless.
     */
    boolean isHeadless();

    /**
     * Check whether the running application runs with systemic privileges.
     *
     * @return true if the application runs with systemic privileges.
     */
    boolean isRoot();

    /**
     * Check whether this is a supported platform.
     *
     * @return true if the underlying platform is a supported platform.
     */
    boolean isSupportedPlatform();

    /**
     * Get the Java property that corresponds to the given property name.
     *
     * @param propName the name of the system property of interest.
     * @return the value of the system property.
     */
    String getProperty(String propName);

    /**
     * Check whether the process is a 32 bit process on 64 bit Windows.
     */
    boolean isWow64Environment();

    /**
     * Check whether object streams must be read through a buffer that does not rely on mark.
     */
    boolean requiresNonMarkStream();

    /**
     * Check whether Java system properties missing in the environment must be given defaults.
     */
    boolean requiresJavaSystemPropertyDefaults();

    /**
     * Check whether string compression is supported.
     */
    boolean isCompressionSupported();

    /**
     * Check whether the runtime restricts the .NET features (such as time zones) that may be used.
     */
    boolean isDotNETRestricted();

    /**
     * Check whether indexed properties of array type are supported.
     */
    boolean supportsIndexedArrayProperties();
}
