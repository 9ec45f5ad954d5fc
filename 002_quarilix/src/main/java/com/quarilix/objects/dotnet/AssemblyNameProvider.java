/*
 * Supplies assembly naming for the runtime. It classifies names as platform or Blaze assemblies,
 * gives the default assembly name and namespace, validates names, maps Java package names to
 * assembly names and lists known, loaded or all assemblies. The nested constants derive management
 * assembly and package names from PACKAGE_PREFIX.
 */
package com.quarilix.objects.dotnet;

public interface AssemblyNameProvider {
    /**
     * Every derived management constant below starts with this prefix, so changing it renames all
     * of them.
     */
    String PACKAGE_PREFIX = "com.quarilix.";

    boolean isPlatformAssembly(String name);

    boolean isBlazeAssembly(String name);

    String getDefaultAssemblyName();

    String getDefaultNamespace();

    boolean isValidAssemblyName(String assemblyName);

    String toAssemblyName(String packageName);

    String[] getAssemblyNames();

    String[] getLoadedAssemblyNames(boolean enabledAssemblies);

    String[] getAllAssemblyNames();

    interface NdWMIMgmtConstants {
        String MGMT_ASSEMBLY_NAME_SUFFIX = "AdvisorSvrMgmt";
        String MGMT_EVENTS_ASSEMBLY_NAME_SUFFIX = "AdvisorSvrMgmtEvents";
        /**
         * For example, this evaluates to "com.quarilix.AdvisorSvrMgmt".
         */
        String DEFAULT_MGMT_ASSEMBLY_NAME_PREFIX = PACKAGE_PREFIX + MGMT_ASSEMBLY_NAME_SUFFIX;
        String DEFAULT_MGMT_EVENTS_ASSEMBLY_NAME_PREFIX = PACKAGE_PREFIX + MGMT_EVENTS_ASSEMBLY_NAME_SUFFIX;
        String DEFAULT_MGMT_PACKAGE_NAME = PACKAGE_PREFIX + "server.management.wmi";
        /**
         * Custom namespace packages sit below the default management package, giving
         * com.quarilix.server.management.wmi.custom. as the prefix.
         */
        String CUSTOM_NAMESPACE_MGMT_PACKAGE_PREFIX = DEFAULT_MGMT_PACKAGE_NAME + ".custom.";
        String DEFAULT_DM_MGMT_PACKAGE_NAME = PACKAGE_PREFIX + "server.deploy.manager.management.wmi";
        String CUSTOM_NAMESPACE_DM_MGMT_PACKAGE_PREFIX =
                PACKAGE_PREFIX + "server.management.wmi.dmanager.custom.";

        /**
         * The doubled backslashes are Java string escapes; the value itself has single backslashes
         * between its segments.
         */
        String DEFAULT_MGMT_NAMESPACE =
                "root\\FairIsaac\\BlazeAdvisor\\Server";
    }
}
