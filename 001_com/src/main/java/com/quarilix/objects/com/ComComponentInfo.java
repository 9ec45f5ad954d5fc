package com.quarilix.objects.com;

/**
 * <p>
 * ComponentInfo objects describe a particular installed component.
 * <p>
 * The information with which an instance was initialized can be read back, and
 * hasPackages tells whether packages were supplied at all.
 *
 */
public class ComComponentInfo  {

    private String displayName;

    private String description;

    private String codebase;

    private String installer;

    private boolean systemComponent;

    private String[] packages;

    private String osdFile;

    private String infFile;

    private String version;

    private boolean hasPackages;

    /**
     * <p>
     * Constructs a new component info entry.
     *
     * @param aDisplayName the name of the component.
     * @param aDescription the description of the component.
     * @param aInstaller the installer used to install the component.
     * @param aSystemComponent the system component flag.
     * @param aCodebase the codebase from which the component can be downloaded.
     * @param aVersion the version identifier string of the component.
     * @param aOsdFile the OSD file, or null.
     * @param aInfFile the INF file, or null.
     * @param aPackages the component categories which this component belongs to.
     */
    public ComComponentInfo ( String aDisplayName, String aDescription, String aInstaller, boolean aSystemComponent,
                              String aCodebase, String aVersion, String aOsdFile, String aInfFile, String[] aPackages ) {

        displayName = aDisplayName;
        description = aDescription;
        installer = aInstaller;
        systemComponent = aSystemComponent;
        codebase = aCodebase;
        version = aVersion;
        osdFile = aOsdFile;
        infFile = aInfFile;

        // Null packages become an empty array, and hasPackages records that nothing was supplied,
        // which an empty array alone could not show.
        if ( aPackages == null  ) {

            hasPackages = false;
            packages = new String[ 0 ];

        } else {

            hasPackages = true;

            packages = new String[ aPackages.length ];
            System.arraycopy ( aPackages, 0, packages, 0, aPackages.length );

        }

    }

    /**
     * <p>
     * Returns the name of the component.
     *
     * @return the name of the component.
     */
    public String getName () {

        return displayName;

    }

    /**
     * <p>
     * Returns the description of the component, or its name if no description was given.
     *
     * @return the description.
     */
    public String getDescription () {

        String result = description;

        // A null description falls back to the display name, so the result is null only when both
        // are null.
        if ( result == null ) {

            result = displayName;

        }

        return ( result );

    }

    /**
     * <p>
     * Returns the installer string.
     *
     * @return the installer string.
     */
    public String getInstaller () {

        return installer;

    }

    /**
     * <p>
     * Returns the setting of the system component flag.
     *
     * @return the system component flag.
     */
    public boolean isSystemComponent () {

        return systemComponent;

    }

    /**
     * <p>
     * Returns the codebase link for the component.
     *
     * @return the codebase link.
     */
    public String getCodebase () {

        return codebase;

    }

    /**
     * <p>
     * Returns the OSD file associated with this component if one was specified.
     *
     * @return the OSD file if it exists.
     */
    public String getOsdFile () {

        return osdFile;

    }

    /**
     * <p>
     * Returns the INF filename if present and null if non-existent.
     *
     * @return the INF filename if present.
     */
    public String getInfFile () {

        return infFile;

    }

    /**
     * <p>
     * Returns the version identifier of the component.
     *
     * @return the version identifier string.
     */
    public String getVersion () {

        return version;

    }

    /**
     * <p>
     * Returns the list of packages that the component belongs to.
     *
     * @return the list of packages.
     */
    public String[] getPackages () {

        final String PACKAGE_COPY[] = new String[ packages.length ];

        System.arraycopy ( packages, 0, PACKAGE_COPY, 0, packages.length );

        return PACKAGE_COPY;

    }

    /**
     * <p>
     * tests if this component has packages listed for it.
     *
     * @return true if packages are listed for this component.
     */
    public boolean hasPackages () {

        return hasPackages;

    }

    /**
     * <p>
     * Returns a multi-line string representation of this component.
     *
     * @return the string representation.
     */
    @Override
    public String toString () {

        // A null displayName makes this constructor throw NullPointerException.
        final StringBuffer BUFFER = new StringBuffer ( displayName );
        BUFFER.append ( "\n\t" );
        BUFFER.append ( NdStrings.formatOne ( "Description", getDescription () ) );
        BUFFER.append ( "\n\t" );
        BUFFER.append ( NdStrings.formatOne ( "Version", version ) );
        BUFFER.append ( "\n\t" );
        BUFFER.append ( NdStrings.formatOne ( "Installer", installer ) );
        BUFFER.append ( "\n\t" );
        BUFFER.append ( NdStrings.formatOne ( "IsSystemComponent", String.valueOf ( systemComponent ) ) );
        BUFFER.append ( "\n\t" );
        BUFFER.append ( NdStrings.formatOne ( "Codebase", codebase ) );

        if ( osdFile != null  ) {

            BUFFER.append ( "\n\t" );
            BUFFER.append ( NdStrings.formatOne ( "OSDFile", osdFile ) );

        }

        if ( infFile != null  ) {

            BUFFER.append ( "\n\t" );
            BUFFER.append ( NdStrings.formatOne ( "INFFile", infFile ) );

        }

        final int COUNT = packages.length;

        // The "Packages" heading is printed only when at least one package exists, so an empty
        // array given explicitly looks the same as null here.
        if ( COUNT > 0  ) {

            BUFFER.append ( "\n\t" );
            BUFFER.append ( NdStrings.lookup ( "Packages" ) );

            for ( int i = 0; i < COUNT; i++  ) {

                BUFFER.append ( "\n\t\t" );
                BUFFER.append ( packages[ i ] );

            }

        }

        return ( BUFFER.toString () );

    }

} // END CLASS ComComponentInfo
