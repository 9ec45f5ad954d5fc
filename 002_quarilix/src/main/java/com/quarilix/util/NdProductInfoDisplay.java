/*
 * Prints version, build and license details to standard output for a fixed set of components,
 * modules and product editions. Each entry is loaded by building an NdProductInfo from a resource
 * name in the static components, products or modules arrays. One of the info...Display methods
 * then formats it through NdStrings message keys. main walks components, then modules, then the
 * development and deployment editions (.NET or native names, chosen by NdDotNETLib), then XMFI and
 * the two MBPA editions. Each lookup in main has its own try block, so a missing product prints a
 * notice and other runtime failures go to standard error without stopping the rest.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
 * Output general information about Advisor and/or specific license information for the Developer
 * and/or Deployment Editions of that product.
 */
public class NdProductInfoDisplay
{
    private static final String SEPARATOR_LINE = "==============================================================";

    /**
     * Display Advisor Component information.
     */
    public static void infoComponentDisplay(NdProductInfo info)
    {
        // Each display method starts with a blank line that separates its entry from the previous
        // one.
        System.out.println();
        System.out.println(NdStrings.formatWithArg("NdCompPrintName", info.getName()));
        System.out.println(NdStrings.formatWithArg("NdProdPrintVersion", info.getVersion()));
        System.out.println(NdStrings.formatWithArg("NdProdPrintBuildNumber", info.getBuildNumber()));
        System.out.println(NdStrings.formatWithArg("NdProdPrintBuildDate", info.getBuildDate()));
    }

    /**
     * Display XMFI product information.
     */
    public static void infoProductDisplayXMFI(NdProductInfo info)
    {
        System.out.println();
        System.out.println(NdStrings.formatWithArg("NdProdPrintName", info.getName()));

        String nimLicenseKey = info.getLicenseKey();
        // The restriction array is requested even when the key is null. In that case slot 8 is
        // read below as the licensed version, slot 4 as the CPU count and slot 5 as the CPU
        // category.
        Integer[] optionsLicenseDetails = info.getLicenseRestriction(nimLicenseKey);

        if (nimLicenseKey == null)
        {
            System.out.println(NdStrings.formatWithArg("NdProdPrintLicenseKey", NdStrings.formatWithArg("LicenseNotFound", "")));
            String licensedVersionName = "";
            // Version ids 0 to 4 select the Version message of the same number; any other id, for
            // example 7, prints the VersionUnknown text.
            switch (optionsLicenseDetails[8].intValue())
            {
                case 0:
                    licensedVersionName = NdStrings.getString("Version0");
                    break;

                case 1:
                    licensedVersionName = NdStrings.getString("Version1");
                    break;

                case 2:
                    licensedVersionName = NdStrings.getString("Version2");
                    break;

                case 3:
                    licensedVersionName = NdStrings.getString("Version3");
                    break;

                case 4:
                    licensedVersionName = NdStrings.getString("Version4");
                    break;

                default:
                    licensedVersionName = NdStrings.getString("VersionUnknown");
                    break;
            }
            System.out.println(NdStrings.formatWithArg("NdLicensedVersion", licensedVersionName));
            System.out.println(NdStrings.formatWithArg("NdLicensedCPU", optionsLicenseDetails[4]));
            // The raw category id is turned into text by cpuCategoryName rather than printed as a
            // number.
            String cpuCategoryText = cpuCategoryName(optionsLicenseDetails[5].intValue());
            System.out.println(NdStrings.formatWithArg("NdLicensedCPUCategory", cpuCategoryText));
        }
        else
        {
            // When a key is present only the key itself is printed; no restriction values are
            // shown.
            System.out.println(NdStrings.formatWithArg("NdProdPrintLicenseKey", nimLicenseKey));
        }
    }

    /**
     * Display MBPA product information.
     */
    public static void infoProductDisplayMBPA(NdProductInfo info)
    {
        System.out.println();
        System.out.println(NdStrings.formatWithArg("NdProdPrintName", info.getName()));

        String mbpaLicenseKey = info.getLicenseKey();
        Integer[] mbpaOptionsLicenseDetails = info.getLicenseRestriction(mbpaLicenseKey);

        // Same layout as the XMFI display, but without the licensed version line. Both MBPA
        // editions in main use this method.
        if (mbpaLicenseKey == null)
        {
            System.out.println(NdStrings.formatWithArg("NdProdPrintLicenseKey", NdStrings.formatWithArg("LicenseNotFound", "")));
            System.out.println(NdStrings.formatWithArg("NdLicensedCPU", mbpaOptionsLicenseDetails[4]));
            String cpuCategoryText = cpuCategoryName(mbpaOptionsLicenseDetails[5].intValue());
            System.out.println(NdStrings.formatWithArg("NdLicensedCPUCategory", cpuCategoryText));
        }
        else
        {
            System.out.println(NdStrings.formatWithArg("NdProdPrintLicenseKey", mbpaLicenseKey));
        }
    }

    /**
     * Display Advisor product information.
     */
    public static void infoProductDisplay(NdProductInfo info, boolean displayCPUInfo)
    {
        System.out.println();
        System.out.println(NdStrings.formatWithArg("NdProdPrintName", info.getName()));

        String licenseKey = info.getLicenseKey();
        // The restriction array may be null here; every read of it below checks for null first.
        Integer[] optionsLicenseDetails = info.getLicenseRestriction(licenseKey);

        // Without a key this block prints only the not-found notice, but the CPU and limit
        // sections below still run if restriction data came back.
        if (licenseKey == null)
        {
            System.out.println(NdStrings.formatWithArg("NdProdPrintLicenseKey", NdStrings.formatWithArg("LicenseNotFound", "")));
        }
        else
        {
            System.out.println(NdStrings.formatWithArg("NdProdPrintLicenseKey", licenseKey));
            if (optionsLicenseDetails != null)
            {
                // Each flag in slots 6, 7, 9 and 10 prints its enabled value when it equals 1. The
                // disabled value is printed only when displayCPUInfo is false; with displayCPUInfo
                // true and slot 6 equal to 0, no read-only line appears at all.
                if (optionsLicenseDetails[6].intValue() == 1)
                {
                    System.out.println(NdStrings.formatWithArg("NdLicensedReadOnly", "true"));
                }
                else if (!displayCPUInfo)
                {
                    System.out.println(NdStrings.formatWithArg("NdLicensedReadOnly", "false"));
                }

                if (optionsLicenseDetails[7].intValue() == 1)
                {
                    System.out.println(NdStrings.formatWithArg("NdLicensedNativeMode", "enabled"));
                }
                else if (!displayCPUInfo)
                {
                    System.out.println(NdStrings.formatWithArg("NdLicensedNativeMode", "disabled"));
                }

                if (optionsLicenseDetails[9].intValue() == 1)
                {
                    System.out.println(NdStrings.formatWithArg("NdLicensedCobolMode", "enabled"));
                }
                else if (!displayCPUInfo)
                {
                    System.out.println(NdStrings.formatWithArg("NdLicensedCobolMode", "disabled"));
                }

                if (optionsLicenseDetails[10].intValue() == 1)
                {
                    System.out.println(NdStrings.formatWithArg("NdLicensedSmartformMode", "enabled"));
                }
                else if (!displayCPUInfo)
                {
                    System.out.println(NdStrings.formatWithArg("NdLicensedSmartformMode", "disabled"));
                }
            }
        }

        // main passes true only for the deployment edition, so the CPU count and category appear
        // there, shown as "N/A" when there is no restriction data.
        if (displayCPUInfo)
        {
            if (optionsLicenseDetails != null)
            {
                System.out.println(NdStrings.formatWithArg("NdLicensedCPU", optionsLicenseDetails[4]));
                String cpuCategoryText = cpuCategoryName(optionsLicenseDetails[5].intValue());
                System.out.println(NdStrings.formatWithArg("NdLicensedCPUCategory", cpuCategoryText));
            }
            else
            {
                System.out.println(NdStrings.formatWithArg("NdLicensedCPU", "N/A"));
                System.out.println(NdStrings.formatWithArg("NdLicensedCPUCategory", "N/A"));
            }
        }

        // Limits print whether or not a key was found, as long as the restriction array is
        // non-null.
        if (optionsLicenseDetails != null)
        {
            // Loop position selects which limit is printed: rules, ruleflow depth, rule properties, entities
            for (int j = 1; j < optionsLicenseDetails.length; j++)
            {
                // The loop counter maps to array slots out of order: j=1 reads slot 0 (rules), 2
                // reads slot 2, 3 reads slot 3 and 4 reads slot 1 (entities). Each limit prints
                // only when it is greater than zero, and j above 4 does nothing. An array of
                // length 3 shows only rules and ruleflow depth.
                switch (j)
                {
                    case 2:
                        if (optionsLicenseDetails[2].intValue() > 0)
                        {
                            System.out.println(NdStrings.formatWithArg("NdLicensedRuleflowDepth", optionsLicenseDetails[2]));
                        }
                        break;

                    case 3:
                        if (optionsLicenseDetails[3].intValue() > 0)
                        {
                            System.out.println(NdStrings.formatWithArg("NdLicensedRuleProperties", optionsLicenseDetails[3]));
                        }
                        break;

                    case 4:
                        if (optionsLicenseDetails[1].intValue() > 0)
                        {
                            System.out.println(NdStrings.formatWithArg("NdLicensedEntities", optionsLicenseDetails[1]));
                        }
                        break;

                    case 1:
                        if (optionsLicenseDetails[0].intValue() > 0)
                        {
                            System.out.println(NdStrings.formatWithArg("NdLicensedRules", optionsLicenseDetails[0]));
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Display Advisor Module information.
     */
    public static void infoModuleDisplay(NdProductInfo info)
    {
        System.out.println();
        System.out.println(NdStrings.formatWithArg("ModulePrintName", info.getName()));
        System.out.println(NdStrings.formatWithArg("ModulePrintVersion", info.getVersion()));
        System.out.println(NdStrings.formatWithArg("NdProdPrintBuildNumber", info.getBuildNumber()));
        System.out.println(NdStrings.formatWithArg("NdProdPrintBuildDate", info.getBuildDate()));

        // A module shows only its key or the not-found notice; no restriction data is read for it.
        String licenseKey = info.getLicenseKey();
        if (licenseKey != null)
            System.out.println(NdStrings.formatWithArg("NdProdPrintLicenseKey", licenseKey));
        else
            System.out.println(NdStrings.formatWithArg("NdProdPrintLicenseKey", NdStrings.formatWithArg("LicenseNotFound", "")));
    }

    /**
     * Returns the CPU Category string based on the CPU Category id passed in.
     */
    private static String cpuCategoryName(int categoryId)
    {
        // Ids 0 through 9 map to the CPUCategory message of the same number.
        String nameOfCategory = "";

        switch (categoryId)
        {
            case 0:
                nameOfCategory = NdStrings.getString("CPUCategory0");
                break;

            case 1:
                nameOfCategory = NdStrings.getString("CPUCategory1");
                break;

            case 2:
                nameOfCategory = NdStrings.getString("CPUCategory2");
                break;

            case 3:
                nameOfCategory = NdStrings.getString("CPUCategory3");
                break;

            case 4:
                nameOfCategory = NdStrings.getString("CPUCategory4");
                break;

            case 5:
                nameOfCategory = NdStrings.getString("CPUCategory5");
                break;

            case 6:
                nameOfCategory = NdStrings.getString("CPUCategory6");
                break;

            case 7:
                nameOfCategory = NdStrings.getString("CPUCategory7");
                break;

            case 8:
                nameOfCategory = NdStrings.getString("CPUCategory8");
                break;

            case 9:
                nameOfCategory = NdStrings.getString("CPUCategory9");
                break;

            // Any id outside 0 to 9, such as 12 or -1, falls back to the category 0 text.
            default:
                nameOfCategory = NdStrings.getString("CPUCategory0");
                break;
        }

        return (nameOfCategory);
    }

    /**
     * Positions matter: main iterates the whole array, while the getters read fixed slots 0 to 4,
     * so NdSmartForm at slot 5 is only reached through main.
     */
    private static String[] components = {
            "NdAdvisorCommon",
            "NdAdvisor",
            "NdAdvisorServer",
            "NdInnovator",
            "NdAdvisorBuilder",
            "NdSmartForm"};

    /**
     * main and the getters address this array by index: 0 and 1 when .NET support is off, 5 and 6
     * when it is on, 2 for XMFI and 3 and 4 for the MBPA entries.
     */
    private static String[] products = {"NdDevelopment", "NdDeployment", "NdXMFI", "NdMBPADevelopment", "NdMBPADeployment", "NdDotNETDevelopment", "NdDotNETDeployment"};

    /**
     * main shows each entry with infoModuleDisplay.
     */
    private static String[] modules = {"NdDecisionSimulator"};

    /**
     * Prints information on all known components, modules and products.
     */
    public static void main(String[] args)
    {
        System.out.println(SEPARATOR_LINE);
        System.out.println(NdStrings.getString("NdProdPrintTitle")); // banner
        System.out.println(SEPARATOR_LINE);

        // Advisor Components
        for (int iComp = 0; iComp < components.length; iComp++)
        {
            // A failure on one component is reported and the loop moves on.
            // NdStringsResourceFileNotFoundException is treated as "not installed", and the name
            // in that notice comes from the static NdProductInfo.getName, not from a loaded
            // instance.
            try
            {
                NdProductInfo info = new NdProductInfo(components[iComp]);
                infoComponentDisplay(info);
            }
            catch (NdStringsResourceFileNotFoundException e)
            {
                System.out.println();
                System.out.println(NdStrings.formatWithArg("ProductNotInstalled", NdProductInfo.getName(components[iComp])));
            }
            catch (RuntimeException e)
            {
                // Other runtime errors are written to standard error through
                // NdWrappedExceptionSupport and do not end the listing.
                System.err.println(NdWrappedExceptionSupport.toString(e));
            }
        }

        // Modules
        for (int iProd = 0; iProd < modules.length; iProd++)
        {
            try
            {
                NdProductInfo info = new NdProductInfo(modules[iProd]);
                infoModuleDisplay(info);
            }
            catch (NdStringsResourceFileNotFoundException e)
            {
                System.out.println();
                System.out.println(NdStrings.formatWithArg("ModuleNotInstalled", NdProductInfo.getName(modules[iProd])));
            }
            catch (RuntimeException e)
            {
                System.err.println(NdWrappedExceptionSupport.toString(e));
            }
        }

        // Development Edition Product
        try
        {
            // The .NET flag picks which edition is loaded. Passing false keeps CPU lines out and
            // also prints flags that are off.
            if (NdDotNETLib.isDotNETSupportEnabled())
            {
                NdProductInfo info = new NdProductInfo(products[5]);  // .NET Dev Edition
                infoProductDisplay(info, false);
            }
            else
            {
                NdProductInfo info = new NdProductInfo(products[0]);  // Native Dev Edition
                infoProductDisplay(info, false);
            }
        }
        catch (NdStringsResourceFileNotFoundException e)
        {
            System.out.println();
            // The notice is built from the products[0] name in both branches above.
            System.out.println(NdStrings.formatWithArg("ProductNotInstalled", NdProductInfo.getName(products[0])));
        }
        catch (RuntimeException e)
        {
            System.err.println(NdWrappedExceptionSupport.toString(e));
        }

        // Deployment Edition Product
        try
        {
            if (NdDotNETLib.isDotNETSupportEnabled())
            {
                NdProductInfo info = new NdProductInfo(products[6]);  // .NET Deployment Edition
                // Passing true makes this edition show CPU count and category and hides flags that
                // are off.
                infoProductDisplay(info, true);
            }
            else
            {
                NdProductInfo info = new NdProductInfo(products[1]);  // Native Deployment Edition
                infoProductDisplay(info, true);
            }
        }
        catch (NdStringsResourceFileNotFoundException e)
        {
            System.out.println();
            System.out.println(NdStrings.formatWithArg("ProductNotInstalled", NdProductInfo.getName(products[1])));
        }
        catch (RuntimeException e)
        {
            System.err.println(NdWrappedExceptionSupport.toString(e));
        }

        // XMFI Product
        try
        {
            // XMFI uses its own display, which shows licensed version and CPU data only when no
            // key is found.
            NdProductInfo info = new NdProductInfo(products[2]);
            infoProductDisplayXMFI(info);
        }
        catch (NdStringsResourceFileNotFoundException e)
        {
            System.out.println();
            System.out.println(NdStrings.formatWithArg("ProductNotInstalled", NdProductInfo.getName(products[2])));
        }
        catch (RuntimeException e)
        {
            System.err.println(NdWrappedExceptionSupport.toString(e));
        }

        // MBPA Development Edition Product
        try
        {
            // The two MBPA editions share one display method and differ only in the resource name
            // loaded.
            NdProductInfo info = new NdProductInfo(products[3]);
            infoProductDisplayMBPA(info);
        }
        catch (NdStringsResourceFileNotFoundException e)
        {
            System.out.println();
            System.out.println(NdStrings.formatWithArg("ProductNotInstalled", NdProductInfo.getName(products[3])));
        }
        catch (RuntimeException e)
        {
            System.err.println(NdWrappedExceptionSupport.toString(e));
        }

        // MBPA Deployment Edition Product
        try
        {
            NdProductInfo info = new NdProductInfo(products[4]);
            infoProductDisplayMBPA(info);
        }
        catch (NdStringsResourceFileNotFoundException e)
        {
            System.out.println();
            System.out.println(NdStrings.formatWithArg("ProductNotInstalled", NdProductInfo.getName(products[4])));
        }
        catch (RuntimeException e)
        {
            System.err.println(NdWrappedExceptionSupport.toString(e));
        }
    }

    /**
     * Returns the name of the Advisor development product for this installed edition.
     */
    public String getAdvisorDevelopmentProductName()
    {
        // Makes the same choice main makes for the development edition, so the returned name
        // matches the entry main displays.
        if (NdDotNETLib.isDotNETSupportEnabled())
            return products[5];
        else
            return products[0];
    }

    /**
     * Returns the name of the Advisor deployment product for this installed edition.
     */
    public String getAdvisorDeploymentProductName()
    {
        if (NdDotNETLib.isDotNETSupportEnabled())
            return products[6];
        else
            return products[1];
    }

    /**
     * Returns the name of the Advisor Common Product.
     */
    public String getAdvisorCommonProductName()
    {
        // These getters read fixed slots of the components array, so reordering it changes what
        // each returns; for example Builder comes from slot 4 and Innovator from slot 3.
        return components[0];
    }

    /**
     * Returns the name of the Advisor Engine Component.
     */
    public String getAdvisorEngineProductName()
    {
        return components[1];
    }

    /**
     * Returns the name of the Advisor Server Product.
     */
    public String getAdvisorServerProductName()
    {
        return components[2];
    }

    /**
     * Returns the name of the Advisor Builder Product.
     */
    public String getAdvisorBuilderProductName()
    {
        return components[4];
    }

    /**
     * Returns the name of the Advisor Innovator Component.
     */
    public String getAdvisorInnovatorProductName()
    {
        return components[3];
    }

    /**
     * Returns true if product information can be loaded for the given product name.
     */
    public boolean isProductAvailable(String productName)
    {
        boolean isProdDefined = true;

        try
        {
            // The object is built only to see whether construction throws, and is then discarded.
            // Any Exception, not just a missing resource file, counts as unavailable.
            new NdProductInfo(productName);
        }
        catch (Exception rex)
        {
            isProdDefined = false;
        }
        return (isProdDefined);
    }

    /**
     * Returns the NdProductInfo object for the given product name, or null if it cannot be loaded.
     */
    public NdProductInfo getProductInfo(String productName)
    {
        NdProductInfo prodInfo = null;

        try
        {
            // Any Exception from the constructor is swallowed and leaves null, so callers must
            // check for null and cannot tell why loading failed.
            prodInfo = new NdProductInfo(productName);
        }
        catch (Exception rex)
        {
        }
        return prodInfo;
    }
}
