package com.quarilix.util;

import com.quarilix.objects.dotnet.NdAssembly;
import com.quarilix.objects.dotnet.NdAssemblyLoadException;
import com.quarilix.objects.dotnet.NdAssemblySupport;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.objects.java5.Java5Support;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;

/**
 * Provide information about the installed NetDecisions products.
 */

public class NdProductInfo {

    public static final String PRODUCT_ADVISOR_COMMON = "NdAdvisorCommon";

    public static final String PRODUCT_ADVISOR_ENGINE         = "NdAdvisor";
    public static final String PRODUCT_ADVISOR_SERVER         = "NdAdvisorServer";
    public static final String PRODUCT_ADVISOR_INNOVATOR      = "NdInnovator";
    public static final String PRODUCT_ADVISOR_BUILDER        = "NdAdvisorBuilder";
    public static final String PRODUCT_ADVISOR_DEPLOYMENT     = "NdDeployment";
    public static final String PRODUCT_ADVISOR_DEVELOPMENT    = "NdDevelopment";
    public static final String PRODUCT_ADVISOR_DOTNET_DEPLOYMENT   = "NdDotNETDeployment";
    public static final String PRODUCT_ADVISOR_DOTNET_DEVELOPMENT  = "NdDotNETDevelopment";
    public static final String PRODUCT_ADVISOR_XMFI           = "NdXMFI";
    public static final String PRODUCT_PRESENTER              = "NdPresenter";
    public static final String PRODUCT_EXPERT                 = "NdExpert";
    public static final String PRODUCT_ACCESSOR               = "NdAccessor";
    public static final String PRODUCT_DECISION_GRAPH         = "NdDecisionGraph";
    public static final String PRODUCT_TESTER                 = "NdTester";
    // This is the MBPA development product
    public static final String PRODUCT_MBPA_DEVELOPMENT = "NdMBPADevelopment";
    // This is the MBPA deployment product
    public static final String PRODUCT_MBPA_DEPLOYMENT  = "NdMBPADeployment";
    public static final String PRODUCT_ADVISOR_SMARTFORM      = "NdSmartForm";
    public static final String PRODUCT_ADVISOR_TUTORIALS      = "NdAdvisorTutorials";
    public static final String PRODUCT_ADVISOR_EXAMPLES       = "NdAdvisorExamples";
    public static final String PRODUCT_ADVISOR_DECISION_SIMULATOR = "NdDecisionSimulator";
    public static final String PRODUCT_PMML_EXECUTOR  = "NdPmmlExecutor";

    public static final String PRODUCT_ADVISOR_RMA      = "NdAdvisorRma";
    public static final String PRODUCT_ADVISOR_DAAS      = "NdAdvisorDaas";

    /** Product ID of the PMML executor. */
    public static final String PRODUCT_ADVISOR_PMML_EXECUTOR  = "NdPmmlExecutor";

    /**
     * limit the number of rule for which you can use this product
     */
    public final static int LICENSE_RULE_QUOTA = 1;

    /**
     * limit the hierarchy depth in which you can use this product
     */
    public final static int LICENSE_RULEFLOW_DEPTH = 2;

    /**
     * limit the number of rulePropertys in which you can use this product
     */
    public final static int LICENSE_RULE_PROPERTIES = 3;

    /**
     * limit the number of entities for which you can use this product
     */
    public final static int LICENSE_ENTITY_QUOTA = 4;

    /**
     * restrict the product to read-only use
     */
    public final static int LICENSE_READ_ONLY = 5;

    /**
     * Allow the product to run natively.
     */
    public final static int LICENSE_NATIVE_MODE = 6;

    /**
     * Allow the use of COBOL applications.
     */
    public final static int LICENSE_COBOL_MODE = 7;

    /**
     * In conjunction with the NdSmartForms product option.
     */
    public final static int LICENSE_SMARTFORM_MODE = 8;

     //private constants
    private static final String PRODUCT_INFO_NAME = "NdProductInfo";

    private static final String CLASSES_DIR_NAME = "/classes";
    private static Boolean developmentTreeFlag;

    private static final String GROUP_ID    = "com.ellelin.blaze";
    static final String COBOL_LABEL = "cobol";

    /**
     *  The registry key which has information about installed
     *  .NET assemblies.
     */
    public static final String INSTALLED_ASSEMBLIES_KEY =
    "SOFTWARE\\Fair Isaac\\Blaze Advisor.NET\\Installed Assemblies";
    public static final String INSTALLED_ASSEMBLIES_KEY_WOW6432= "SOFTWARE\\Wow6432Node\\Fair Isaac\\Blaze Advisor.NET\\Installed Assemblies";

    // The product list
    private static ProductDescriptor[] products;
    // This hashtable is keyed by the short name of the product, not the product IDs
    // of NdProductInfo
    private static Hashtable productsByShortName;

    private static Hashtable externalResourceDirCache = new Hashtable();
    private static Hashtable installDirectoryCache = new Hashtable();

    private static final Hashtable registryLookupsInProgress = new Hashtable();
    private static Object missingDirectoryMarker = new Object();

    private static final class ProductDescriptor {

        ProductDescriptor(String productId, String nameKey,
                String resourcePackage, boolean needsLicense,
                String cvsModuleName, String dotNetMainAssemblyName,
                String referenceInterfaceName) {
            this.productId = productId;
            this.nameKey = nameKey;
            this.resourcePackage = resourcePackage;
            this.needsLicense = needsLicense;
            this.cvsModuleName = cvsModuleName;
            this.dotNetMainAssemblyName = dotNetMainAssemblyName;
            this.referenceInterfaceName = referenceInterfaceName;
        }

        public String getLocalizedName() {
            // The localized name is looked up on first use and reused afterwards.
            String name = cachedName;
            if (name == null) {
                name = NdStrings.getString(nameKey);
                cachedName = name;
            }
            return name;
        }

        public final String productId;
        private final String nameKey;
        public final String resourcePackage;
        public final boolean needsLicense;
        public final String cvsModuleName;
        public final String dotNetMainAssemblyName;
        public final String referenceInterfaceName;
        private String cachedName;
    }

    /**
     * Used by initializeProduct() to avoid multiple unnecessary initializations of a product
     */
    private static Hashtable initializedProducts = new Hashtable();

    // These are for optimization reasons, so we can bail early.
    private static boolean advisorInitialized = false;

    private static boolean innovatorInitialized = false;

    private static boolean serverInitialized = false;

    private static boolean allCoreInitialized = false;

    // This is for optimization reasons, so we can bail early.
    private static boolean rmaInitialized = false;

    private static final Hashtable stringsLoaders = new Hashtable();
    private NdStringsLoader stringsLoader;
    private int productIndex;

    static {
        // Array positions matter: findProductIndex returns them, and
        // LicenseValidator.requireProduct receives them. Tutorials, examples, DAAS and the PMML
        // executor have no main .NET assembly, so install lookups for them in .NET mode go through
        // the common directory instead.
        products = new ProductDescriptor[19];
        products[ 0] = new ProductDescriptor(PRODUCT_ADVISOR_COMMON,
                "NormalizedCommonProductName", "com.quarilix.util", false,
                "common", "com.quarilix.AdvCommon",
                "com.quarilix.util.NdComparable");
        products[ 1] = new ProductDescriptor(PRODUCT_ADVISOR_ENGINE,
                "NormalizedEngineProductName", "com.quarilix.engines.rules",
                true, "engine", "com.quarilix.Advisor",
                "com.quarilix.engines.rules.NdAdvisorConstants");
        products[ 2] = new ProductDescriptor(PRODUCT_ADVISOR_SERVER,
                "NormalizedServerProductName", "com.quarilix.server",
                true, "server", "com.quarilix.AdvisorSvr",
                "com.quarilix.server.base.NdServer");
        products[ 3] = new ProductDescriptor(PRODUCT_ADVISOR_INNOVATOR,
                "NormalizedInnovatorProductName",
                "com.quarilix.template.engine",
                true, "innovator", "com.quarilix.InnovatorRT",
                "com.quarilix.template.engine.NdInnovatorConstants");
        products[ 4] = new ProductDescriptor(PRODUCT_ADVISOR_BUILDER,
                "NormalizedBuilderProductName", "com.quarilix.devtools.rules",
                true, "builder", "com.quarilix.AdvisorDev",
                "com.quarilix.devtools.rules.NdAdvisorBuilder");
        products[ 5] = new ProductDescriptor(PRODUCT_ADVISOR_DEVELOPMENT,
                "NormalizedDevelopmentProductName",
                "com.quarilix.server", true, "server",
                "com.quarilix.AdvisorSvr", "com.quarilix.server.base.NdServer");
        products[ 6] = new ProductDescriptor(PRODUCT_ADVISOR_DEPLOYMENT,
                "NormalizedDeploymentProductName",
                "com.quarilix.template.engine", true, "innovator",
                "com.quarilix.InnovatorRT",
                "com.quarilix.template.engine.NdInnovatorConstants");
        products[ 7] = new ProductDescriptor(PRODUCT_ADVISOR_XMFI,
                "NormalizedXMFIProductName",
                "com.quarilix.template.engine", true, "xmfi",
                "com.quarilix.XMFI", "com.quarilix.acord.NdAcordConstants");
        products[ 8] = new ProductDescriptor(PRODUCT_MBPA_DEVELOPMENT,
                "NormalizedMBPADevelopmentProductName",
                "com.quarilix.server.base", true, "mbpadev",
                "com.fairisaac.MBPADev",
                "com.hnc.core.analytics.AnalyticsContext");
        products[ 9] = new ProductDescriptor(PRODUCT_MBPA_DEPLOYMENT,
                "NormalizedMBPADeploymentProductName",
                "com.quarilix.server.base", true, "mbpadep",
                "com.fairisaac.MBPADep",
                "com.hnc.core.analytics.AnalyticsContext");
        products[10] = new ProductDescriptor(PRODUCT_ADVISOR_DOTNET_DEVELOPMENT,
                "NormalizedDotNETDevelopmentProductName",
                "com.quarilix.server", true,
                "server", "com.quarilix.AdvisorSvr",
                "com.quarilix.server.base.NdServer");
        products[11] = new ProductDescriptor(PRODUCT_ADVISOR_DOTNET_DEPLOYMENT,
                "NormalizedDotNETDeploymentProductName",
                "com.quarilix.template.engine", true,
                "innovator", "com.quarilix.InnovatorRT",
                "com.quarilix.template.engine.NdInnovatorConstants");
        products[12] = new ProductDescriptor(PRODUCT_ADVISOR_SMARTFORM,
                "NormalizedSmartFormProductName",
                "com.quarilix.smartform.core", true, "smartforms",
                "com.quarilix.SmartForm",
                "com.quarilix.smartform.core.NdDevSmartFormsConstants");
        products[13] = new ProductDescriptor(
                PRODUCT_ADVISOR_TUTORIALS,
                "NormalizedTutorialsProductName",
                "com.quarilix.tutorials", false,
                "tutorials", null,
                "com.quarilix.devtools.rules.NdAdvisorBuilder");
        products[14] = new ProductDescriptor(PRODUCT_ADVISOR_EXAMPLES,
                "NormalizedExamplesProductName",
                "com.quarilix.examples", false, "examples",
                null, "com.quarilix.devtools.rules.NdAdvisorBuilder");
        products[15] = new ProductDescriptor(PRODUCT_ADVISOR_DECISION_SIMULATOR, // Decision Simulator
                "NormalizedDecisionSimulatorProductName",
                "com.quarilix.simulator.engine", true, "simulator",
                "com.quarilix.AdvSimulator",
                "com.quarilix.simulator.dsa.NdDsaConstants");
        products[16] = new ProductDescriptor(PRODUCT_ADVISOR_RMA, // RMA
                "NormalizedRmaProductName",
                "com.quarilix.rmaserver", true, "rma",
                "com.quarilix.AdvRmaServer",
                "com.quarilix.rmaserver.server.NdRmaActionsController");
        products[17] = new ProductDescriptor(
                PRODUCT_ADVISOR_DAAS,
                "NormalizedDaasProductName",
                "com.quarilix.daas", false,
                "daas", null,
                null );
         products[18] = new ProductDescriptor(PRODUCT_ADVISOR_PMML_EXECUTOR,
                "NormalizedPMMLExecutorProductName",
                "com.quarilix.objects.jpmml", true,
                "engine", null,
                "com.quarilix.objects.jpmml.NdPmmlExecutor");

        // Several descriptors share a short name, and put keeps the last one. "server" maps to
        // products[10], "innovator" to products[11] and "engine" to products[18]. Lookups by short
        // name therefore return those entries, not the first product that uses the name.
        productsByShortName = new Hashtable(products.length);
        for (int i = 0; i < products.length; ++i) {
            productsByShortName.put(products[i].cvsModuleName, products[i]);
        }
    }


    /**
     * Returns the index of the last descriptor whose id equals productId. PRODUCT_PMML_EXECUTOR
     * and PRODUCT_ADVISOR_PMML_EXECUTOR are the same string and both resolve to index 18. An
     * unknown id throws IllegalArgumentException, and a null id throws NullPointerException.
     */
    private static int findProductIndex(String productId) {
        int index = -1;
        for (int i = 0; i < products.length; ++i) {
            if (productId.equals(products[i].productId)) {
                index = i;
                // loop to the end so that later products override earlier
                // products with the same id
            }
        }
        // Every public lookup goes through here, so an unknown id always fails fast instead of
        // returning a default product.
        if (index < 0) {
            throw new IllegalArgumentException(NdStrings.format1(
                    "UnknownProductId", productId));
        }
        return index;
    }

    public static String getCVSModuleName(String productId) {
        return products[findProductIndex(productId)].cvsModuleName;
    }

    public static String getName(String productId) {
        return products[findProductIndex(productId)].getLocalizedName();
    }

    /**
     * Check if a given Advisor product is installed.
     * @param productId A product ID constant
     * @return true if the given product is installed
     */
    public static boolean isProductInstalled(String productId)
    {
        Class productClass = loadProductClass(productId);
        return (productClass != null);
    }

    /**
     * Only the lookup caches are cleared. The development-tree flag, the localized names and the
     * record of initialized products survive.
     */
    static void clearCaches() {
        installDirectoryCache.clear();
        externalResourceDirCache.clear();
        registryLookupsInProgress.clear();
        stringsLoaders.clear();
    }

    /**
     * Loaders are cached per product id. A product whose reference class cannot be loaded throws
     * instead of caching anything, so each later call checks again.
     */
    private static NdStringsLoader getStringsLoader(String productId) {
        NdStringsLoader loader = (NdStringsLoader) stringsLoaders.get(productId);
        if (loader == null) {
            Class productClass = loadProductClass(productId);
            if (productClass == null) {
                throw new NdStringsResourceFileNotFoundException(
                        NdStrings
                        .format1("ProductNotInstalled", productId),
                        null);
            }
            int index = findProductIndex(productId);
            loader = new NdStringsLoader(productClass,
                    products[index].resourcePackage,
                    PRODUCT_INFO_NAME, false, false, true, null);
            stringsLoaders.put(productId, loader);
        }
        return loader;
    }

    private static String getString(NdStringsLoader loader, String key) {
        return loader.get(key);
    }

    /**
     * Reads a counted array from the resource bundle. Example: "ProductAssemblies.length" = "2"
     * reads "ProductAssemblies[0]" and "ProductAssemblies[1]". A missing length key gives an empty
     * array, a non-numeric length throws NumberFormatException, and missing element keys leave
     * null entries.
     */
    private static String[] getStringArray(
            NdStringsLoader loader, String key) {
        String[] values;
        String text = getString(loader, key + ".length");
        if (text != null) {
            values = new String[Integer.parseInt(text)];
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < values.length; ++i) {
                buffer.setLength(0);
                buffer.append(key);
                buffer.append("[");
                buffer.append(Integer.toString(i));
                buffer.append("]");
                values[i] = getString(loader, buffer.toString());
            }
        }
        else {
            values = new String[0];
        }
        return values;
    }

    /**
     * Get the NdProductInfo instance for a given product
     * @param productId A product ID constant
     */
    public NdProductInfo(String productId) {
        this.productIndex = findProductIndex(productId);
        this.stringsLoader = getStringsLoader(productId);
    }

    public String getName() {
        return products[this.productIndex].getLocalizedName();
    }

    /**
     * Determine if the product needs a license at run-time
     * @return true if the product needs a license at run-time
     */
    public boolean needsLicense() {
        return products[this.productIndex].needsLicense;
    }

    /**
     * Get the product license key
     * @return A string representing the license key
     */
    public String getLicenseKey() {
        String licenseKey = null;
        // Products that need no license always return null.
        if (products[this.productIndex].needsLicense) {
            licenseKey = ProductNames.getProductLicense(products[this.productIndex].productId);
        }
        return licenseKey;
    }

    /**
     *  Get the product version
     */
    public String getVersion() {
        return getProperty("ProductVersion");
    }

    /**
     *  Get the product build number
     */
    public String getBuildNumber() {
        return getProperty("ProductBuildNumber");
    }

    /**
     *  Get the product build date
     */
    public String getBuildDate() {
        return getProperty("ProductBuildDate");
    }

    public static String getProperty(String productId, String key) {
        return getString(getStringsLoader(productId), key);
    }

    public String getProperty(String key) {
        return getString(this.stringsLoader, key);
    }

    public static String[] getArrayProperty(
            String productId, String key) {
        return getStringArray(getStringsLoader(productId), key);
    }

    public String[] getArrayProperty(String key) {
        return getStringArray(this.stringsLoader, key);
    }

    /**
     * The build date is parsed with the lenient Date(String) parser. A date it cannot parse is
     * returned unchanged rather than failing.
     */
    public String getLocaleBuildDate() {
        String buildDate = getBuildDate();
        try {
            return new Date(buildDate).toLocaleString();
        }
        catch (IllegalArgumentException e) {
            // The build date could not be parsed, return it unchanged
            return buildDate;
        }
    }


    /**
     * Get the license limitations of this product
     * An array of Integer is returned :
     * 0: LICENSE_RULE_QUOTA    (can be 0 if not Restricted)
     * 1: LICENSE_ENTITY_QUOTA (can be 0 if not Restricted)
     * 2: LICENSE_RULEFLOW_DEPTH  (can be 0 if not Restricted)
     * 3: LICENSE_RULE_PROPERTIES
     * 4: Chunk available per LICENSE_RULE_QUOTA      (can be 0 if not Restricted)
     * 5: Chunk available per LICENSE_RULEFLOW_DEPTH  (can be 0 if not Restricted)
     * 6: LICENSE_READ_ONLY     (can be 0 if not Restricted)
     * 7: LICENSE_NATIVE_MODE
     * 8: Chunk available per LICENSE_RULE_PROPERTIES
     * 9: LICENSE_COBOL_MODE
     * 10: LICENSE_SMARTFORM_MODE
     * @param productId the product ID
     * @return the license limitations or NULL
     */
    public Integer[] getLicenseRestriction(String productId) {
        int rules = 0, entities = 0, ruleflows = 0, properties = 0;
        int chunkRules=0, chunkRuleflows=0, readonly=0, nativemode=0;
        int cobolmode = 0, smartform = 0, chunkProperties = 0;
        try {
            rules = LicenseValidator.getValidatedFeatureValue(productId, LICENSE_RULE_QUOTA);
            entities = LicenseValidator.getValidatedFeatureValue(productId, LICENSE_ENTITY_QUOTA);
            ruleflows = LicenseValidator.getValidatedFeatureValue(productId, LICENSE_RULEFLOW_DEPTH);
            properties = LicenseValidator.getValidatedFeatureValue(productId, LICENSE_RULE_PROPERTIES);
            chunkRules = LicenseValidator.getChunk(productId, LICENSE_RULE_QUOTA);
            chunkRuleflows = LicenseValidator.getChunk(productId, LICENSE_RULEFLOW_DEPTH);
            readonly = LicenseValidator.getValidatedFeatureValue(productId, LICENSE_READ_ONLY);
            nativemode = LicenseValidator.getValidatedFeatureValue(productId, LICENSE_NATIVE_MODE);
            cobolmode = LicenseValidator.getValidatedFeatureValue(productId, LICENSE_COBOL_MODE);
            smartform = LicenseValidator.getValidatedFeatureValue(productId, LICENSE_SMARTFORM_MODE);
            chunkProperties = LicenseValidator.getChunk(productId, LICENSE_RULE_PROPERTIES);
        } catch (Exception ex) { }

        // Null is returned when the six quota and chunk values are all 0, even if the read-only,
        // native, COBOL or SmartForm values are set.
        if ( rules == 0 && entities == 0 && ruleflows == 0 && properties == 0 && chunkRules == 0 && chunkRuleflows == 0 )
            return null;

        // The array order does not follow the LICENSE_* constant values. Index 1 holds
        // LICENSE_ENTITY_QUOTA (4), and index 8 holds the property chunk ahead of the COBOL and
        // SmartForm values.
        Integer[] values = new Integer[11];
        values[0] = new Integer(rules);
        values[1] = new Integer(entities);
        values[2] = new Integer(ruleflows);
        values[3] = new Integer(properties);
        values[4] = new Integer(chunkRules);
        values[5] = new Integer(chunkRuleflows);
        values[6] = new Integer(readonly);
        values[7] = new Integer(nativemode);
        values[8] = new Integer(chunkProperties);
        values[9] = new Integer(cobolmode);
        values[10]= new Integer(smartform);
        return values;
    }

    /**
     * Get the directory where the product is installed
     * @return A string representing a directory path
     */
     public String getInstallDirectory() {
         return getInstallDirectory(products[this.productIndex].productId);
     }

     private static String[] getProductAssemblies(
             NdStringsLoader loader) {
         return getStringArray(loader, "ProductAssemblies");
     }


    /**
     * This entry point can be called at any time and will initialize the
     * specified product if appropriate for the current runtime environment.
     */
    public static void initializeProduct(String productId) {
        // Everything here runs only with .NET support enabled; otherwise the call does nothing.
        if (NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
            // The map lock serializes initialization of all products, so each product's assemblies
            // are loaded at most once.
            synchronized (initializedProducts) {
                if (! initializedProducts.containsKey(productId)) {

                    NdAssemblySupport assemblySupport = null;
                    String[] assemblies = getProductAssemblies(getStringsLoader(productId));
                    // Assembly support is fetched only when there is something to load, so
                    // assemblySupport is non-null whenever the loop body runs.
                    if (assemblies.length > 0) {
                        try {
                            assemblySupport = NdDotNETLib.getAssemblySupport();
                        } catch (NdDotNETSupportException error) {
                            throw new NdWrappedRuntimeException(error);
                        }
                    }

                    boolean debugInit = NdSystemProperties.getBooleanSystemProperty("nd.debug_init");
                    boolean disableLoadProductDependents = NdSystemProperties.getBooleanSystemProperty("nd.disableLoadProductDependents");
                    boolean isRuntime = NdProductInfo.PRODUCT_ADVISOR_SERVER.equals(productId);

                    for (int i = 0; i < assemblies.length; ++i) {
                        boolean load = true;
                        String assemblyName = assemblies[i];
                        // Only the server product consults the exclusion list; every other product
                        // loads all of its listed assemblies.
                        if (isRuntime) {
                            try {
                                load = !NdDotNETLib.getDotNETProductInfo().isAssemblyExcluded(assemblyName);
                            } catch (NdDotNETSupportException error) {
                                throw new NdWrappedRuntimeException(error);
                            }
                        }
                        if (load) {
                            NdAssembly assembly = assemblySupport.Load(assemblyName);
                            // A failed load throws before the product is recorded, so the product
                            // is not marked initialized and a later call tries again from the
                            // start.
                            if (assembly == null) {
                                throw new RuntimeException(NdStrings.format1("FailedToLoadAssembly", assemblyName));
                            }
                            else {
                                if (debugInit) {
                                    System.err.println("Loaded assembly: " + assemblyName);
                                }
                                // Also load the assemblies referenced by this one.
                                if (!disableLoadProductDependents) {
                                    // getReferencedAssemblies is called only for its side effect
                                    // of loading the dependents. Setting
                                    // nd.disableLoadProductDependents skips it.
                                    try {
                                        // discard the result
                                        assembly.getReferencedAssemblies();
                                    } catch (NdAssemblyLoadException error) {
                                        throw new NdWrappedRuntimeException(error);
                                    }
                                }
                            }
                        }
                    }
                    // Prevent the optimized entry point from recalling this entry point
                    // for the same productId.
                    initializedProducts.put(productId, productId);
                    // These flags let initializeProductsForClass return before taking the lock.
                    // They are set only after the product has been recorded in
                    // initializedProducts.
                    if (productId.equals(PRODUCT_ADVISOR_ENGINE)) advisorInitialized = true;
                    else if (productId.equals(PRODUCT_ADVISOR_INNOVATOR)) innovatorInitialized = true;
                    else if (productId.equals(PRODUCT_ADVISOR_SERVER)) serverInitialized = true;
                    else if (productId.equals(PRODUCT_ADVISOR_RMA)) rmaInitialized = true;

                    // If we've initialized all three core assembly products, they do not need to be
                    // initialized again.
                    if (advisorInitialized && innovatorInitialized && serverInitialized)
                        allCoreInitialized = true;

                }
            }
        }
    }

    /**
     * Initializes the product that a Blaze class belongs to, chosen by the
     * package of the class name.
     */
    public static void initializeProductsForClass(String className) {
        // The flags are read without the lock. A stale value only costs one extra call to
        // initializeProduct, which checks the map under the lock.
        if (NdDotNETLib.isDotNETSupportEnabledForceInitialization() && !allCoreInitialized &&
            className.startsWith("com.quarilix.")) {
            if (!advisorInitialized && className.startsWith("com.quarilix.engines.")) {
                initializeProduct(PRODUCT_ADVISOR_ENGINE);
            }
            else if ((!innovatorInitialized && className.startsWith("com.quarilix.template.")) ||
                     className.startsWith("com.quarilix.rma.") ||
                     className.startsWith("com.quarilix.repository.")) {
                initializeProduct(PRODUCT_ADVISOR_INNOVATOR);
            }
            else if (!serverInitialized && className.startsWith("com.quarilix.server.")) {
                initializeProduct(PRODUCT_ADVISOR_SERVER);
            }
            else if (!rmaInitialized && (className.startsWith("com.quarilix.rmad.") || className.startsWith("com.quarilix.rmaserver."))) {
                initializeProduct(PRODUCT_ADVISOR_RMA);
            }
        }
    }

    /**
     * Get the directory where the given product is installed
     * @param productId A product ID constant
     * @return A string representing a directory path
     */
     public static String getInstallDirectory(String productId) {
         Object cached = installDirectoryCache.get(productId);
         String dir;
         // Three cache states: the marker means "looked up, none found" and yields null; a String
         // is the cached directory; absent (null) means not yet resolved.
         if (missingDirectoryMarker.equals(cached)) {
             dir = null;
         }
         else {
             dir = (String) cached;
             if (dir == null) {
                 if (! NdDotNETLib.isDotNETSupportEnabled() ) {
                     dir = resolveFromAdvisorHome(productId);
                 }
                 else {
                     int i = findProductIndex(productId);
                     if (products[i].dotNetMainAssemblyName != null) {
                         NdAssembly assembly = loadDotNetAssembly(productId);
                         if (assembly != null) {
                             String path = assembly.getInstallDirectory(INSTALLED_ASSEMBLIES_KEY);
                             // When the registry gives no path, both branches below throw, so the
                             // code after this block runs only with a non-null path.
                             if (path == null) {
                                 // This detects and handles infinite loops in the uncommon case
                                 // when the registry has some sort of problem.
                                 synchronized (registryLookupsInProgress) {
                                     // A second lookup for the same product that arrives while the
                                     // first is still being reported throws the plain registry
                                     // message straight away. Without this guard, building the
                                     // localized message could recurse without end.
                                     if (registryLookupsInProgress.containsKey(productId)) {
                                         String msgText=("Unable to determine installation directory for product '" + productId + "'.\n" +
                                                 "The product may not be installed properly or the installation registry entries are missing or corrupted.\n" +
                                                 "Check that the registry key 'HKEY_LOCAL_MACHINE\\" + INSTALLED_ASSEMBLIES_KEY + "\\" + assembly.getFullName() +
                                                 "' exists.");

                                         if(NdDotNETLib.getEnvironmentSupport().isWow64Environment()) {
                                            msgText = msgText+ "\nIf running in 32 bit mode also check that the registry key 'HKEY_LOCAL_MACHINE\\" + INSTALLED_ASSEMBLIES_KEY_WOW6432 + "\\" + assembly.getFullName() +
                                         "' exists.";
                                         }
                                         throw new NdWrappedRuntimeException(msgText);
                                     }
                                     registryLookupsInProgress.put(productId, productId);
                                     try {
                                         dir = NdStrings.format1("UnableToDetermineInstallationDirectoryForProduct", getName(productId));
                                         dir += "\n" + NdStrings.format1("CheckRegistryKeyExists", "HKEY_LOCAL_MACHINE\\" + INSTALLED_ASSEMBLIES_KEY + "\\" + assembly.getFullName());
                                         if(NdDotNETLib.getEnvironmentSupport().isWow64Environment()) {
                                             dir += "\n" + NdStrings.format1("Check32BitRegistryKeyExists", "HKEY_LOCAL_MACHINE\\" +INSTALLED_ASSEMBLIES_KEY_WOW6432 + "\\" + assembly.getFullName());
                                         }
                                         throw new NdWrappedRuntimeException(dir);
                                     }
                                     finally {
                                         // The in-progress mark is removed even though the try
                                         // block always throws, so a later call reports the
                                         // problem again instead of taking the recursion branch.
                                         registryLookupsInProgress.remove(productId);
                                     }
                                 }
                             }
                             // The registry value is a file inside the install directory, so its
                             // parent is the directory itself.
                             dir = new File(path).getParent();
                         }
                     }
                     else {
                         dir = resolveFromCommonDirectory(productId);
                     }
                 }

                 if (dir == null) {
                     installDirectoryCache.put(productId, missingDirectoryMarker);
                 }
                 else {
                     installDirectoryCache.put(productId, dir);
                 }
             }
         }
         return dir;
    }


    /**
     * Get the directory where the given product is installed
     * @param productId A product ID constant
     * @param base the path to look in
     * @return A string representing a directory path
     */
    private static String resolveInstallDirectory(String productId, String base) {
        String dir;
        int i = findProductIndex(productId);
        if (base != null) {
            // The length check keeps a root path such as "/" from being trimmed to an empty
            // string.
            if ((base.length() > 1) && base.endsWith(File.separator)) {
                base = base.substring(0, base.length() - File.separator.length());
            }

            String lastComponent = new File(base).getName();
            ProductDescriptor desc = (ProductDescriptor) productsByShortName.get(lastComponent);
            if (desc != null) {
                // Only the product id is compared. A base ending in "server", for example, matches
                // the .NET development entry rather than NdAdvisorServer, because of how the
                // short-name table is filled.
                if (desc.productId.equals(productId)) {
                    dir = base;
                }
                else {
                    String cvsModuleName = products[i].cvsModuleName;
                    // The absolute path keeps the ".." segment; it is not normalized.
                    String path = base + File.separator + ".." + File.separator + cvsModuleName;
                    File file = new File(path);
                    if (file.exists() && file.isDirectory()) {
                        dir = file.getAbsolutePath();
                    }
                    else {
                        dir = base;
                    }
                }
            }
            else {
                dir = base;
            }
        }
        else {
            dir = null;
        }
        return dir;
    }

    /**
     * Get the directory where the given product is installed from the
     * NdAdvisorCommon directory.
     * @param productId A product ID constant
     * @return A string representing a directory path
     */
    private static String resolveFromCommonDirectory(String productId) {
        return resolveInstallDirectory(productId, getInstallDirectory(PRODUCT_ADVISOR_COMMON));
    }

    /**
     * Get the directory where the given product is installed from the
     * $ADVISOR_HOME environment library without checking the actual Java
     * class location.
     * @param productId A product ID constant
     * @return A string representing a directory path
     */
    private static String resolveFromAdvisorHome(String productId) {
        return resolveInstallDirectory(productId, NdSystemProperties.getAdvisorHome());
    }


    /**
     * Determine whether or not we are running from a development tree.
     * Makes some assumptions about the directory structure.
     * @return true if running from a development tree
     */
    public static boolean isInDevelopmentTree() {
        Boolean flag = developmentTreeFlag;
        if (flag == null) {
            String installDir = getInstallDirectory(PRODUCT_ADVISOR_COMMON);
            if (installDir != null) {
                if (! NdSystemProperties.isRunningInEclipse()) {
                    String commonSubpath = File.separator + ".." +
                        File.separator + getCVSModuleName(PRODUCT_ADVISOR_COMMON);
                    File file = new File(installDir + commonSubpath);
                    flag = file.exists() ? Boolean.TRUE : Boolean.FALSE;
                }
                else {
                    File file = new File(installDir + File.separator + "distrib.mk");
                    if (file.exists()) {
                        flag = Boolean.TRUE;
                    }
                    else {
                        flag = Boolean.FALSE;
                    }
                }
            }
            else {
                flag = Boolean.FALSE;
            }
            developmentTreeFlag = flag;
        }
        return flag.booleanValue();
    }

    /**
     * Return the location of the license files, or null.
     */
    public static String getLicenseDirectory() {
        // A set ADVISOR_LICENSE always wins. If it names a missing path the result is null,
        // without falling back to the install tree. Otherwise "../license" beside the common
        // directory is tried first, then its "lib" directory.
        String dir;
        String propValue = NdSystemProperties.getSystemProperty("ADVISOR_LICENSE");
        if (propValue != null) {
            File file = new File(propValue);
            dir = file.exists() ? file.getAbsolutePath() : null;
        }
        else {
            // First, check properly-installed versions.
            dir = null;
            String commonDir = getInstallDirectory(PRODUCT_ADVISOR_COMMON);
            if (commonDir != null) {
                File file = new File(commonDir + File.separator + ".." +
                    File.separator + "license");
                if (file.exists()) {
                    dir = file.getAbsolutePath();
                }
                else {
                    file = new File(commonDir +
                        File.separator + "lib");
                    if (file.exists()) {
                        dir = file.getAbsolutePath();
                    }
                }
            }
        }
        return dir;
    }

    /**
     * Update the loader after having manually updated the license files.  Does
     * not use any signing info.
     */
    public static void updateLicenseLoader() {
        updateLicenseLoader((String) null);
    }

    /**
     * Update the loader after having manually updated the license files.
     */
    public static void updateLicenseLoader(byte[] signingKeyBytes) {
        NdLicenseKeyStrings.setKeyBytes(signingKeyBytes);
        NdLicenseKeyStrings.loadFromLicenseDirectory();
    }

    /**
     * Update the loader after having manually updated the license files.
     *
     * @param licenseFile - system property : ADVISOR_LICENSE
     */
    public static void updateLicenseLoader(String licenseFile) {
        // A null file leaves the current ADVISOR_LICENSE property untouched and only reloads from
        // it.
        if (licenseFile != null) {
            NdSystemProperties.setSystemProperty("ADVISOR_LICENSE",licenseFile);
        }
        NdLicenseKeyStrings.loadFromLicenseDirectory();
    }

    /**
     * Get the main DotNET assembly name.
     */
   public String getDotNetMainAssemblyName() {
        return products[this.productIndex].dotNetMainAssemblyName;
   }
   /**
    * Get the jar name for this product Ex: AdvCommon, Innovator ...
    * @return the jar file name
    */
   public String getJarName() {
       // Keeps the text after the last dot, so "com.quarilix.AdvCommon" gives "AdvCommon".
       // Products without a main assembly name give null.
       String jarName = getDotNetMainAssemblyName();

       if (jarName != null) {
           jarName = jarName.substring(jarName.lastIndexOf('.') + 1);
       }

       return jarName;
   }

   public String getGroupId() {
       return GROUP_ID;
   }

   public String getArtifactId() {
       return getJarName();
   }

   public String getProductId() {
       return products[this.productIndex].productId;
   }

   /**
    * The common product is found through the assembly holding this class. Other products are found
    * by matching their main assembly name in the installed list, and the first match is loaded;
    * null means none matched.
    */
   private static NdAssembly loadDotNetAssembly(String productId) {
       NdAssembly result = null;
       if (PRODUCT_ADVISOR_COMMON.equals(productId)) {
           try {
                NdAssemblySupport assemblySupport = NdDotNETLib.getAssemblySupport();
                result = assemblySupport.getAssembly(NdProductInfo.class);
            } catch (NdDotNETSupportException error) {
                throw new NdWrappedRuntimeException(error);
            }
       }
       else {
           String[] names;
           try {
            names = NdDotNETLib.getDotNETProductInfo().getAssemblyNames(false);
           } catch (NdDotNETSupportException error) {
               throw new NdWrappedRuntimeException(error);
           }
           int i = findProductIndex(productId);
           // The trailing comma limits the match to the simple-name part of a full assembly name,
           // so "com.quarilix.Advisor," does not match "com.quarilix.AdvisorSvr, ...".
           String prefix = products[i].dotNetMainAssemblyName + ",";
           if (names != null) {
               for (int k = 0; k < names.length; ++k) {
                   if (names[k].startsWith(prefix)) {
                       try {
                            result =
                                NdDotNETLib.getAssemblySupport().Load(names[k]);
                        } catch (NdDotNETSupportException error) {
                            throw new NdWrappedRuntimeException(error);
                        }
                       break;
                   }
               }
           }
       }
       return result;
   }

   /**
    * Get the name of the interface used to verify a product
    * @return The name of the interface used to verify this product
    */
   public String getReferenceInterfaceName() {
       return products[this.productIndex].referenceInterfaceName;
   }

    /**
     * In .NET mode a product counts as installed only if its main assembly is found and its
     * reference interface class loads. Otherwise only the class load counts. A missing class gives
     * null, not an exception.
     */
    private static Class loadProductClass(String productId) {
        /* Make sure the assembly is loaded */
        NdAssembly assembly = null;
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            assembly = loadDotNetAssembly(productId);
        }
        Class result = null;
        if (! NdDotNETLib.isDotNETSupportEnabled() || assembly != null) {
            int index = findProductIndex(productId);
            String interfaceName = products[index].referenceInterfaceName;
            try {
                result = (interfaceName == null) ? null : Class.forName(interfaceName);
            }
            catch (ClassNotFoundException cause) {
                // return null
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns a list of directories that contain external
     * resources for the specified product.
     */
    public static String[] getProductExternalResourceDirs(String productId) {
        String[] result = null;
        //Applet mode, assume ALL the resources are in the JAR
        if (NdDotNETLib.isDotNETSupportEnabled() && NdDotNETLib.isRunningInApplet()) {
            return result;
        }
        if (! (NdDotNETLib.isDotNETSupportEnabled() || NdSystemProperties.isRunningInEclipse())) {
            return result;
        }

        result = (String[]) (String[]) externalResourceDirCache.get(productId);
        if (result == null) {
            String installDir = getInstallDirectory(productId);
            if ((installDir == null) || (installDir.length() == 0) ) {
                result = new String[0];
            }
            else {
                // Example: "C:\adv\common" becomes "C:/adv/common/lib". The slash is appended only
                // when the path does not already end with one.
                StringBuffer absolutePath = new StringBuffer(installDir.replace('\\', '/'));
                if (absolutePath.charAt(absolutePath.length()-1) != '/')
                    absolutePath.append("/");
                absolutePath.append("lib");
                String resourcePath = absolutePath.toString();
                if (new File(resourcePath).exists()) {
                    result = new String[] {resourcePath};
                }
                else {
                    result = new String[0];
                }
            }
            externalResourceDirCache.put(productId, result);
        }
        return result;
    }

    /**
     * Return an array of codebase strings that should be added to a package
     * listing in order for Advisor Builder development to work properly.
     *
     * @return the class directories and jars, as codebase strings
     */
    public static String[] getRMAAppletDevelopmentClassesCodeBases() {
        String centralClassesPath = null;
        // System.getenv is used only when Java5Support reports it available. Without it both
        // environment lookups are skipped.
        if (Java5Support.isAvailable()) {
            centralClassesPath = System.getenv("MK_SET_CentralClassesDir");
            // Do not try to use the centralClassesPath if it's null (like %MK_SET_CentralClassesDir%)
            if (centralClassesPath == null) {
                // Then we check the environment variable ND_JAVA_CODEBASE
                centralClassesPath = System.getenv("ND_JAVA_CODEBASE");
                if ( centralClassesPath != null) {
                    // The ND_JAVA_CODEBASE fallback gets a backslash-joined "ZIPCodeBase" suffix.
                    // The MK_SET_CentralClassesDir value is used as is.
                    centralClassesPath += "\\" + "ZIPCodeBase";
                }
            }
        }

        String[] extraJars = new String[] {
            getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/jkitgo.jar",
            getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/PlanetTreeBrowser.jar",
            getInstallDirectory(PRODUCT_ADVISOR_COMMON) + "/lib/castor-core.jar",
            getInstallDirectory(PRODUCT_ADVISOR_COMMON) + "/lib/castor-xml.jar",
            getInstallDirectory(PRODUCT_ADVISOR_COMMON) + "/lib/castor-xml-schema.jar",
            getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/VLJTable.jar"
        };

        String[] classesPaths;
        if (centralClassesPath == null) {
            if (NdSystemProperties.isRunningInEclipse()) {
                classesPaths = new String[] {
                    getInstallDirectory(PRODUCT_ADVISOR_COMMON) + "/plugins/com.fairisaac.advisor.common" + CLASSES_DIR_NAME,
                    getInstallDirectory(PRODUCT_ADVISOR_INNOVATOR) + "/plugins/com.fairisaac.advisor.innovator" + CLASSES_DIR_NAME,
                    getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/plugins/com.fairisaac.advisor.builder" + CLASSES_DIR_NAME,
                    getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/plugins/com.fairisaac.advisor.ide" + CLASSES_DIR_NAME,
                    getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/sdgraph_eclipse.jar"
                };
            }
            else {
                classesPaths = new String[] {
                    getInstallDirectory(PRODUCT_ADVISOR_COMMON) + CLASSES_DIR_NAME,
                    getInstallDirectory(PRODUCT_ADVISOR_INNOVATOR) + CLASSES_DIR_NAME,
                    getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + CLASSES_DIR_NAME,
                    getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/sdgraph.jar"
                };
            }
        }
        else {
            classesPaths = new String[] {
                centralClassesPath,
                getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/sdgraph.jar"
            };
        }

        // Class paths come first and the extra jars after them, in declaration order.
        String[] result = new String[classesPaths.length + extraJars.length];
        System.arraycopy(classesPaths, 0, result, 0, classesPaths.length);
        System.arraycopy(extraJars, 0, result, classesPaths.length, extraJars.length);
        return result;
    }

    public static NdProductInfo getProductInfo(String productId) {
        // The index is looked up before the try block, so an unknown id still throws
        // IllegalArgumentException instead of returning null.
        return createProductInfoOrNull(productId, findProductIndex(productId));
    }

    /**
     * Any failure while building the instance, including a product that is not installed, yields
     * null. The license requirement for the index is recorded in every case.
     */
    private static NdProductInfo createProductInfoOrNull(String productId,
            int index) {
        try {
            return new NdProductInfo(productId);
        }
        catch (Throwable error) {
            return null;
        }
        finally {
            LicenseValidator.requireProduct(index);
        }
    }

}
