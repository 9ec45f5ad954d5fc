package com.quarilix.objects.dotnet;

/**
 * AssemblyNamingSupport interface.
 */
public interface AssemblyNamingSupport {

    /**
     * Quarilix package prefix.
     */
    String PACKAGE_PREFIX = "com.quarilix.";

    /**
     * WMI management assembly info.
     */
    interface NdWMIMgmtConstants {
        /**
         * internal management assembly name suffix.
         */
        String MGMT_ASSEMBLY_NAME_SUFFIX = "AdvisorSvrMgmt";
        /**
         * internal management events assembly name suffix.
         */
        String MGMT_EVENTS_ASSEMBLY_NAME_SUFFIX = "AdvisorSvrMgmtEvents";
        /**
         * default management assembly name prefix.
         */
        String DEFAULT_MGMT_ASSEMBLY_NAME_PREFIX = PACKAGE_PREFIX + MGMT_ASSEMBLY_NAME_SUFFIX;
        /**
         * default management events assembly name.
         */
        String DEFAULT_MGMT_EVENTS_ASSEMBLY_NAME_PREFIX = PACKAGE_PREFIX + MGMT_EVENTS_ASSEMBLY_NAME_SUFFIX;
        /**
         * default management package name.
         */
        String DEFAULT_MGMT_PACKAGE_NAME = PACKAGE_PREFIX + "server.management.wmi";
        /**
         * default custom namespace management package name.
         */
        String CUSTOM_NAMESPACE_MGMT_PACKAGE_PREFIX = PACKAGE_PREFIX + "server.management.wmi.custom.";
        /**
         * default deployment manager controller management package name.
         */
        String DEFAULT_DM_MGMT_PACKAGE_NAME = PACKAGE_PREFIX + "server.deploy.manager.management.wmi";
        /**
         * default custom namespace DM management package name.
         */
        String CUSTOM_NAMESPACE_DM_MGMT_PACKAGE_PREFIX = PACKAGE_PREFIX + "server.management.wmi.dmanager.custom.";
        /**
         * default management WMI namespace.
         */
        String DEFAULT_MGMT_NAMESPACE = "root\\FairIsaac\\BlazeAdvisor\\Server";
    }

    /**
     * Check whether the given assembly name begins with one of the known assembly prefixes.
     *
     * @param assemblyName the name of a .NET assembly.
     * @return true iff. the name begins with one of the known assembly prefixes.
     */
    boolean startsWithPrefix(String assemblyName);

    /**
     * Check whether the given assembly name is a reserved name.
     *
     * @param assemblyName the name of a .NET assembly.
     * @return true iff. the name is equal to one of the reserved names.
     */
    boolean isReservedName(String assemblyName);

    /**
     * Get the default assembly name.
     *
     * @return the default assembly name.
     */
    String getDefaultAssemblyName();

    /**
     * Get the package prefix used when loading native classes.
     *
     * @return the package prefix used when loading native classes.
     */
    String getPackagePrefix();

    /**
     * Check whether the assembly with the given name is a management assembly.
     *
     * @param assemblyName the name of a .NET assembly.
     * @return true when the given assembly is a management assembly, false otherwise.
     */
    boolean isManagementAssembly(String assemblyName);

    /**
     * Get the management assembly name that corresponds to the given assembly name.
     *
     * @param assemblyName the name of a .NET assembly for which a management assembly name is desired.
     * @return the management assembly name of the given argument.
     */
    String toManagementAssemblyName(String assemblyName);

    /**
     * Get all the supported assembly name prefixes.
     *
     * @return the assembly name prefixes.
     */
    String[] getAssemblyNamePrefixes();

    /**
     * Get all supported assembly names.
     *
     * @param namespaceAware - when true, namespace-specific assemblies are returned also.
     * @return array of strings with all assembly names
     */
    String[] getAssemblyNames(boolean namespaceAware);

    /**
     * Get all management namespaces that this support layer exports by default.
     *
     * @return all the management namespaces.
     */
    String[] getManagementNamespaces();

    /**
     * Check whether the named assembly is excluded from loading.
     */
    boolean isAssemblyExcluded(String assemblyName);
}
