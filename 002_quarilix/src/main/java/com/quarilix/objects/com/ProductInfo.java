package com.quarilix.objects.com;

/**
 * Immutable description of an installable product. The packages array is copied on the way in and
 * out.
 */
public class ProductInfo
{
    private String name;

    private String title;

    private String codebase;

    private String installer;

    private boolean systemComponent;

    private String[] packages;

    private String osdFile;

    private String infFile;

    private String version;

    /**
     * This flag is the only record of whether null or an array was passed. Both a null and an
     * empty array leave packages empty, but only a non-null array sets this to true.
     */
    private boolean hasPackages;


    public ProductInfo
            (String name,
            String title,
            String installer,
            boolean system,
            String codebase,
            String version,
            String osdFile,
            String infFile,
            String[] packages)
        {
        this.name = name;
        this.title = title;
        this.installer = installer;
        this.systemComponent = system;
        this.codebase = codebase;
        this.version = version;
        this.osdFile = osdFile;
        this.infFile = infFile;
        // A null package list becomes an empty array, so getPackages and toString never see null.
        if (packages == null)
            {
            this.hasPackages = false;
            this.packages = new String[0];
            }
        else
            {
            this.hasPackages = true;
            // Copied so later changes to the caller's array cannot alter this object.
            this.packages = new String[packages.length];
            System.arraycopy(packages, 0, this.packages, 0, packages.length);
            }
        }

    /**
     * Gets the Name attribute of the ProductInfo object
     *
     * @return The Name value
     */
    public String getName()
        {
        return name;
        }

    /**
     * Gets the Description attribute of the ProductInfo object
     *
     * @return The title, or the name when there is no title
     */
    public String getDescription()
        {
        // Falls back to the name only when the title is null. An empty title is returned as is.
        String result = title;
        if (title == null) result = name;
        return result;
        }

    /**
     * Gets the Installer attribute of the ProductInfo object
     *
     * @return The Installer value
     */
    public String getInstaller()
        {
        return installer;
        }

    /**
     * Gets the SystemComponent attribute of the ProductInfo object
     *
     * @return The SystemComponent value
     */
    public boolean isSystemComponent()
        {
        return systemComponent;
        }

    /**
     * Gets the Codebase attribute of the ProductInfo object
     *
     * @return The Codebase value
     */
    public String getCodebase()
        {
        return codebase;
        }

    /**
     * Gets the OsdFile attribute of the ProductInfo object
     *
     * @return The OsdFile value
     */
    public String getOsdFile()
        {
        return osdFile;
        }

    /**
     * Gets the InfFile attribute of the ProductInfo object
     *
     * @return The InfFile value
     */
    public String getInfFile()
        {
        return infFile;
        }

    /**
     * Gets the Version attribute of the ProductInfo object
     *
     * @return The Version value
     */
    public String getVersion()
        {
        return version;
        }

    /**
     * Gets the Packages attribute of the ProductInfo object
     *
     * @return A copy of the Packages value
     */
    public String[] getPackages()
        {
        String[] result = new String[packages.length];
        System.arraycopy(packages, 0, result, 0, packages.length);
        return result;
        }

    /**
     * Tells whether a package list was given to the constructor
     *
     * @return The HasPackages value
     */
    public boolean hasPackages()
        {
        return hasPackages;
        }

    /**
     * Lists the name followed by one tab-indented line per attribute;
     * packages go one per line below their heading.
     *
     * @return The formatted description
     */
    public String toString()
        {
        // The name must not be null, since new StringBuffer(null) throws NullPointerException.
        StringBuffer sb = new StringBuffer(name);
        sb.append("\n\t");
        // Uses getDescription, so this line shows the name when there is no title.
        sb.append(NdStrings.formatOne("Description", getDescription()));
        sb.append("\n\t");
        sb.append(NdStrings.formatOne("Version", version));
        sb.append("\n\t");
        sb.append(NdStrings.formatOne("Installer", installer));
        sb.append("\n\t");
        sb.append(NdStrings.formatOne("IsSystemComponent",
            String.valueOf(systemComponent)));
        sb.append("\n\t");
        sb.append(NdStrings.formatOne("Codebase", codebase));
        // The OSD and INF lines are omitted when null. The attributes above are written even when
        // null.
        if (osdFile != null)
            {
            sb.append("\n\t");
            sb.append(NdStrings.formatOne("OSDFile", osdFile));
            }
        if (infFile != null)
            {
            sb.append("\n\t");
            sb.append(NdStrings.formatOne("INFFile", infFile));
            }
        int len = packages.length;
        // The Packages heading appears only when at least one package exists. For example, an
        // empty array given to the constructor prints no heading even though hasPackages is true.
        if (len > 0)
            {
            sb.append("\n\t");
            // The heading goes through lookup rather than formatOne because it has no value of its
            // own. Each package follows on its own line, indented two tabs.
            sb.append(NdStrings.lookup("Packages"));
            for (int i = 0; i < len; i++)
                {
                sb.append("\n\t\t");
                sb.append(packages[i]);
                }
            }
        return sb.toString();
        }
}
