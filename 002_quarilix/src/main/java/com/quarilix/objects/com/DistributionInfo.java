package com.quarilix.objects.com;

/**
 * Immutable description of a distribution unit. The arrays are copied on the way in and out, so no
 * caller can share or alter them.
 */
public class DistributionInfo
{
    private String name;

    private String[] beans;

    private String[] guids;

    private String capabilities;

    private String distributionUnit;

    private String classpath;

    private String signer;


    public DistributionInfo
            (String name,
            String capabilities,
            String distributionUnit,
            String classpath,
            String signer,
            String[] beans,
            String[] guids)
        {
        this.name = name;
        this.capabilities = capabilities;
        this.distributionUnit = distributionUnit;
        this.classpath = classpath;
        this.signer = signer;
        // A null array becomes an empty one, so the getters and toString never have to test for
        // null.
        if (beans == null)
            this.beans = new String[0];
        else
            {
            // Copied so later changes to the caller's array cannot alter this object.
            this.beans = new String[beans.length];
            System.arraycopy(beans, 0, this.beans, 0, beans.length);
            }
        if (guids == null)
            this.guids = new String[0];
        else
            {
            this.guids = new String[guids.length];
            System.arraycopy(guids, 0, this.guids, 0, guids.length);
            }
        }

    /**
     * Gets the Name attribute of the DistributionInfo object
     *
     * @return The Name value
     */
    public String getName()
        {
        return name;
        }

    /**
     * Gets the Capabilities attribute of the DistributionInfo object
     *
     * @return The Capabilities value
     */
    public String getCapabilities()
        {
        return capabilities;
        }

    /**
     * Gets the DistributionUnit attribute of the DistributionInfo
     * object
     *
     * @return The DistributionUnit value
     */
    public String getDistributionUnit()
        {
        return distributionUnit;
        }

    /**
     * Gets the Classpath attribute of the DistributionInfo object
     *
     * @return The Classpath value
     */
    public String getClasspath()
        {
        return classpath;
        }

    /**
     * Gets the Signer attribute of the DistributionInfo object
     *
     * @return The Signer value
     */
    public String getSigner()
        {
        return signer;
        }

    /**
     * Gets the Beans attribute of the DistributionInfo object
     *
     * @return A copy of the Beans value
     */
    public String[] getBeans()
        {
        // Returns a copy. An empty array comes back when beans was null at construction.
        String[] result = new String[beans.length];
        System.arraycopy(beans, 0, result, 0, beans.length);
        return result;
        }

    /**
     * Gets the Guids attribute of the DistributionInfo object
     *
     * @return A copy of the Guids value
     */
    public String[] getGuids()
        {
        String[] result = new String[guids.length];
        System.arraycopy(guids, 0, result, 0, guids.length);
        return result;
        }

    /**
     * Lists the name followed by one tab-indented line per attribute;
     * beans and guids are joined with ';'.
     *
     * @return The formatted description
     */
    public String toString()
        {
        // The name must not be null, since new StringBuffer(null) throws NullPointerException.
        StringBuffer sb = new StringBuffer(name);
        sb.append("\n\t");
        // These four lines are always written, even when their values are null.
        sb.append(NdStrings.formatOne("DistributionUnit", distributionUnit));
        sb.append("\n\t");
        sb.append(NdStrings.formatOne("Classpath", classpath));
        sb.append("\n\t");
        sb.append(NdStrings.formatOne("Capabilities", capabilities));
        sb.append("\n\t");
        sb.append(NdStrings.formatOne("Signer", signer));
        int len = beans.length;
        // The Beans line is left out entirely when there are no beans.
        if (len > 0)
            {
            sb.append("\n\t");
            // Only the first bean passes through formatOne. The rest are appended raw after ';'.
            // For example, beans {"A", "B"} give formatOne("Beans", "A") followed by ";B".
            sb.append(NdStrings.formatOne("Beans", beans[0]));
            for (int i = 1; i < len; i++)
                {
                sb.append(";");
                sb.append(beans[i]);
                }
            }
        len = guids.length;
        if (len > 0)
            {
            sb.append("\n\t");
            // Guids follow the same pattern as beans: the first goes through formatOne and the
            // rest are joined with ';'.
            sb.append(NdStrings.formatOne("Guids", guids[0]));
            for (int i = 1; i < len; i++)
                {
                sb.append(";");
                sb.append(guids[i]);
                }
            }
        return sb.toString();
        }
}
