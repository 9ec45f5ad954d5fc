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

public class NdProductInfo {

   public static final String PRODUCT_ADVISOR_COMMON = "NdAdvisorCommon";
   public static final String PRODUCT_ADVISOR_ENGINE = "NdAdvisor";
   public static final String PRODUCT_ADVISOR_SERVER = "NdAdvisorServer";
   public static final String PRODUCT_ADVISOR_INNOVATOR = "NdInnovator";
   public static final String PRODUCT_ADVISOR_BUILDER = "NdAdvisorBuilder";
   public static final String PRODUCT_ADVISOR_DEPLOYMENT = "NdDeployment";   
   public static final String PRODUCT_ADVISOR_DEVELOPMENT = "NdDevelopment";   
   public static final String PRODUCT_ADVISOR_DOTNET_DEPLOYMENT = "NdDotNETDeployment";   
   public static final String PRODUCT_ADVISOR_DOTNET_DEVELOPMENT = "NdDotNETDevelopment";   
   public static final String PRODUCT_ADVISOR_XMFI = "NdXMFI";
   public static final String PRODUCT_PRESENTER = "NdPresenter";
   public static final String PRODUCT_EXPERT = "NdExpert";
   public static final String PRODUCT_ACCESSOR = "NdAccessor";
   public static final String PRODUCT_DECISION_GRAPH = "NdDecisionGraph";
   public static final String PRODUCT_TESTER = "NdTester";
   public static final String PRODUCT_MBPA_DEVELOPMENT = "NdMBPADevelopment";
   public static final String PRODUCT_MBPA_DEPLOYMENT = "NdMBPADeployment";
   public static final String PRODUCT_ADVISOR_SMARTFORM = "NdSmartForm";
   public static final String PRODUCT_ADVISOR_TUTORIALS = "NdAdvisorTutorials";
   public static final String PRODUCT_ADVISOR_EXAMPLES = "NdAdvisorExamples";
   public static final String PRODUCT_ADVISOR_DECISION_SIMULATOR = "NdDecisionSimulator";
   public static final String PRODUCT_ADVISOR_RMA = "NdAdvisorRma";

   public static final int LICENSE_RULE_QUOTA = 1;
   public static final int LICENSE_RULEFLOW_DEPTH = 2;
   public static final int LICENSE_RULE_PROPERTIES = 3;
   public static final int LICENSE_ENTITY_QUOTA = 4;
   public static final int LICENSE_READ_ONLY = 5;
   public static final int LICENSE_NATIVE_MODE = 6;
   public static final int LICENSE_COBOL_MODE = 7;
   public static final int LICENSE_SMARTFORM_MODE = 8;

   private static final String BUNDLE_NAME = "NdProductInfo"; //$NON-NLS-1$
   
   
   static final String COBOL_TAG = "cobol";
   
   /**
    * Registry key holding mapping from .NET assembly name to library file name
    */
   public static final String
   INSTALLED_ASSEMBLIES_KEY =
   "SOFTWARE\\Example Vendor\\Blaze Advisor.NET\\Installed Assemblies";

   /**
    * Utility class for storing per-product stored properties.
    * It encapsulates name of the product, 
    * name of the product string resource key.
    * flag indicating if product requires license to operate,
    * name of CVS module for the product, name of product's .NET assembly
    * and name of class in product's assembly used to locate the assembly.
    */
   private static final class ProductDescriptor {
      
      ProductDescriptor(String productIdentifier,
                        String normalizedNameKey,
                        String resourceBundle,
                        boolean needsLicense,
                        String cvsModuleName,
                        String dotNetAssemblyName,
                        String referenceInterfaceName) {
         this.productId = productIdentifier;
         this.normalizedNameKey = normalizedNameKey;
         this.resourceBundle = resourceBundle;
         this.licenseRequired = needsLicense;
         this.cvsModuleName = cvsModuleName;
         this.dotNetAssemblyName = dotNetAssemblyName;
         this.referenceInterfaceName = referenceInterfaceName;
      }
      
      /**
       * Product identifier, e.g. can be passed to 
       * {@link NdProductInfo#isProductInstalled(String)}
       */
      public final String productId;

      /**
       * Package name under which the product's information resources
       * are located
       */
      public final String resourceBundle;
      
      /**
       * License flag indicating whether product requires a license.
       */
      public final boolean licenseRequired;
      
      /**
       * Name of CVS module where product's source is stored
       */
      public final String cvsModuleName;
      
      /**
       * Name of .NET assembly where product is packaged, for example,
       * "com.quarilix.AdvisorSvr"
       */
      public final String dotNetAssemblyName;
      
      /**
       * @return Human-readable pretranslated name of this product at 
       * runtime for use in informational/error messages.
       */
      public String getDisplayName() {
         // The translated name is resolved lazily and cached. Concurrent first calls may each look
         // it up, but they store the same string.
         String name = cachedName;
         if (name == null) {
            name = NdStrings.getString(normalizedNameKey);
            cachedName = name;
         }
         return name;
      }

      /**
       * Reference class used to locate product's jar files or .NET assemblies
       */
      public final String referenceInterfaceName;
      private final String normalizedNameKey;
      private String cachedName;
   }
   
   private static int indexOfProduct(String productId) {
      int indexOfProduct = -1;
      for (int i = 0; i < PRODUCTS.length; i++) {
         ProductDescriptor product = PRODUCTS[i];
         if (productId.equals(product.productId))
            indexOfProduct = i;
      }
      if (indexOfProduct < 0) {
         throw new IllegalArgumentException(
         NdStrings.formatWithArg("UnknownProductId", productId));
      }
      return indexOfProduct;
   }
   
   /**
    * @param productId Product identifier. May not be null!
    * @return cvs module name for the product
    */
   public static String getCVSModuleName(String productId) {
      return PRODUCTS[indexOfProduct(productId)].cvsModuleName;
   }
   
   /**
    * @param productId Product identifier. May not be null!
    * @return pretranslated human-readable name of the product
    */
   public static String getName(String productId) {
      return PRODUCTS[indexOfProduct(productId)].getDisplayName();
   }
   
   /**
    * @param productId Product identifier. May not be null!
    * @return <code>true</code> if the product identified by its Id is installed,
    * <code>false</code> otherwise
    */
   public static boolean isProductInstalled(String productId) {
      return loadProductClass(productId) != null;
   }

   /**
    * This throws NdStringsResourceFileNotFoundException when the product is not installed, so the
    * constructor and the static property getters fail for absent products instead of returning
    * null.
    */
   private static NdStringsLoader openLoader(String productId) {
      Class productClass = loadProductClass(productId);
      if (productClass == null)
         throw new NdStringsResourceFileNotFoundException(
           NdStrings.formatWithArg("ProductNotInstalled", productId), null);
      
      int index = indexOfProduct(productId);
      
      return new NdStringsLoader(productClass,
                                 PRODUCTS[index].resourceBundle, BUNDLE_NAME, 
                                 false, false, true, null);
   }
   
   private static String readString(NdStringsLoader source, String key) {
      return source.get(key);
   }
   
   /**
    * An array property is stored as "<key>.length" plus the entries "<key>[0]" through
    * "<key>[n-1]". For example, ProductAssemblies.length=2 reads ProductAssemblies[0] and
    * ProductAssemblies[1]. A missing length gives an empty array, and a missing entry leaves null
    * in its slot. A non-numeric length throws NumberFormatException.
    */
   private static String[] readStringArray(
      NdStringsLoader source, String key) {
      String[] result = null;
      String countString = readString(source, key + ".length");
      if (countString != null) {
         int count = Integer.parseInt(countString);
         result = new String[count];
         
         StringBuffer sb = new StringBuffer();
         for (int i = 0; i < result.length; i++) {
            sb.setLength(0);
            sb.append(key);
            sb.append("[");
            sb.append(Integer.toString(i));
            sb.append("]");
            
            result[i] = readString(source, sb.toString());
         }
      }
      else
         result = new String[0];
      
      return result;
   }
   
   private NdStringsLoader stringsLoader;
   private int productIndex;
   
   /**
    * Constructor for opening product information for a specific product.
    *  
    * @param productId The ID of the product
    */
   public NdProductInfo(String productId) {
      productIndex = indexOfProduct(productId);
      stringsLoader = openLoader(productId);
   }
   
   /**
    * @return the human-readable name of this product
    */
   public String getName() {
      return PRODUCTS[productIndex].getDisplayName();
   }
   
   /**
    * @return <code>true</code> if this product requires a license to operate,
    * <code>false</code> otherwise
    */
   public boolean needsLicense() {
      return PRODUCTS[productIndex].licenseRequired;
   }
   
   /**
    * @return The license key for this product, if the product requires a
    * license to operate, <code>null</code> otherwise.
    */
   public String getLicenseKey() {
      String licenseKey = null;
      
      if (PRODUCTS[productIndex].licenseRequired)
         licenseKey = ProductLicenses.licenseKeyFor(PRODUCTS[productIndex].productId);
      
      return licenseKey;
   }
   
   /**
    * @return the version of this product
    */
   public String getVersion() {
      return getProperty("ProductVersion");
   }
   
   /**
    * @return the build number of this product
    */
   public String getBuildNumber() {
      return getProperty("ProductBuildNumber");
   }
   
   /**
    * @return the build date of this product
    */
   public String getBuildDate() {
      return getProperty("ProductBuildDate");
   }
   
   /**
    * @param productId The ID of the product
    * @param name A name of scalar property
    * @return The named property of the product
    */
   public static String getProperty(String productId, String name) {
      return readString(openLoader(productId), name);
   }

   /**
    * @param name A name of scalar property
    * @return The named property of the product
    */
   public String getProperty(String name) {
      return readString(stringsLoader, name);
   }
   
   /**
    * @param productId The ID of the product
    * @param name A name of array property
    * @return The named array property of the product
    */
   public static String[] getArrayProperty(String productId, String name) {
      return readStringArray(openLoader(productId), name);
   }

   /**
    * @param name A name of array property
    * @return The named array property of the product
    */
   public String[] getArrayProperty(String name) {
      return readStringArray(stringsLoader, name);
   }
   
   /**
    * @return locale-dependent product build date
    */
   public String getLocaleBuildDate() {
      String buildDate = getBuildDate();
      try {
         // Date(String) accepts only the legacy Date.parse formats. An unparsable build date is
         // returned as read, and a null build date also throws IllegalArgumentException and is
         // returned as null.
         return new Date(buildDate).toLocaleString();
      }
      catch (IllegalArgumentException exc) {
         // ignore
      }
      return buildDate;
   }
   
   /**
    * 
    * @param keyValue The value of the license key to retrieve restrictions from
    * 
    * @return <code>null</code> if none of the limits and dates is set in the key;
    * otherwise an array of integer objects containing the following values: 
    * <Ul>
    *  <Li> result[0] = The rule quota restriction. </LI>
    *  <Li> result[1] = The entity quota restriction. </LI>
    *  <Li> result[2] = The rule flow depth restriction. </LI>
    *  <Li> result[3] = The rule property restriction. </LI>
    *  <Li> result[4] = The expiration date of the key. </LI> 
    *  <Li> result[5] = The issue date of the key. </LI> 
    *  <Li> result[6] = The read-only restriction. </LI>
    *  <Li> result[7] = The native mode restriction. </LI>
    *  <Li> result[8] = The revised date of the key. </LI> 
    *  <Li> result[9] = The COBOL mode restriction. </LI>
    *  <Li> result[10] = The SmartForms mode restriction. </LI>
    *  </Ul>
    */
   public Integer[] getLicenseRestriction(String keyValue) {
      
      // work variables      
      int limit      = 0;
      int objLimit   = 0;
      int ruleDepth  = 0;
      int ruleProps  = 0;
      int expDate    = 0;
      int issueDate  = 0;
      int readOnly   = 0;
      int nativeMode = 0;
      int cobolMode  = 0;
      int revisedDate = 0;
      int smartFormMode = 0;
      
      // get the limits
      try {
         limit      = LicenseKeyValidator.
                         getKeyFeatureValue(keyValue, LICENSE_RULE_QUOTA);
         objLimit   = LicenseKeyValidator.
                         getKeyFeatureValue(keyValue, LICENSE_ENTITY_QUOTA);	                              
         ruleDepth  = LicenseKeyValidator.
                         getKeyFeatureValue(keyValue, LICENSE_RULEFLOW_DEPTH);
         ruleProps  = LicenseKeyValidator.
                         getKeyFeatureValue(keyValue, LICENSE_RULE_PROPERTIES);
         expDate    = LicenseKeyValidator.
                         getKeyWord(keyValue, 1);
         issueDate  = LicenseKeyValidator.
                         getKeyWord(keyValue, 2);
         readOnly   = LicenseKeyValidator.
                         getKeyFeatureValue(keyValue, LICENSE_READ_ONLY);
         nativeMode = LicenseKeyValidator.
                         getKeyFeatureValue(keyValue, LICENSE_NATIVE_MODE);
         cobolMode  = LicenseKeyValidator.
                         getKeyFeatureValue(keyValue, LICENSE_COBOL_MODE);
         smartFormMode = LicenseKeyValidator.
                            getKeyFeatureValue(keyValue, LICENSE_SMARTFORM_MODE);
         revisedDate = LicenseKeyValidator.
                            getKeyWord(keyValue, 3); 
      }
      catch ( Exception ex ) {}      
      
      // Only the quotas, depth, properties and the two dates decide whether restrictions exist. A
      // key that sets only the read-only, native, COBOL, SmartForm or revised-date values still
      // returns null.
      if (   limit     == 0 && objLimit == 0 && ruleDepth == 0 
         &&  ruleProps == 0 && issueDate == 0 && expDate == 0 ) {
         return null;
      }
      
      // store the results
      Integer[] result = new Integer[11];
      
      result[0] = new Integer( limit );
      result[1] = new Integer( objLimit );
      result[2] = new Integer( ruleDepth );
      result[3] = new Integer( ruleProps );
      result[4] = new Integer( expDate );
      result[5] = new Integer( issueDate );
      result[6] = new Integer( readOnly );
      result[7] = new Integer( nativeMode );
      result[8] = new Integer( revisedDate );
      result[9] = new Integer( cobolMode );
      result[10] = new Integer( smartFormMode );
   
      return result;
   }

   /**
    * @return full name of directory where product is installed
    */
   public String getInstallDirectory() {
      return getInstallDirectory(PRODUCTS[productIndex].productId);
   }
   
   private static String[] getAssemblyNames(NdStringsLoader source) {
      return readStringArray(source, "ProductAssemblies");
   }
   
   private static Hashtable initializedProducts = new Hashtable();
   private static boolean engineInitialized = false;
   private static boolean innovatorInitialized = false;
   private static boolean serverInitialized = false;
   private static boolean allCoreProductsInitialized = false;
   private static boolean rmaInitialized = false;

   /**
    * To make sure that required .NET dlls are loaded
    */
   public static void initializeProduct(String productId) {
      // Each product is initialized at most once per class lifetime, and the check and the put
      // happen under the same lock, so concurrent callers do not load the same assemblies twice. A
      // failure throws before the put, so a later call retries the whole product.
      if (NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
         synchronized (initializedProducts) {
            if (!initializedProducts.containsKey(productId)) {
               NdStringsLoader source = openLoader(productId);
               String[] assemblyNames = getAssemblyNames(source);
               if (assemblyNames.length > 0) {
                  NdAssemblySupport assemblySupport;
                  try {
                     assemblySupport =
                        NdDotNETLib.getAssemblySupport();
                  } catch (NdDotNETSupportException ex) {
                     throw new NdWrappedRuntimeException(ex);
                  }
                  
                  boolean initDebug =
                     NdSystemProperties.getBooleanSystemProperty("nd.debug_init");
                  
                  boolean disableDependents =
                     NdSystemProperties.getBooleanSystemProperty(
                        "nd.disableLoadProductDependents");
                  
                  // For the server product, assemblies that .NET support reports as development
                  // assemblies are skipped, so only the runtime flavor is loaded.
                  boolean checkServerFlavor = PRODUCT_ADVISOR_SERVER.equals(productId);
                  for (int i = 0; i < assemblyNames.length; i++) {
                     String name = assemblyNames[i];
                     boolean needToLoad = true;
                     if (checkServerFlavor) {
                        boolean developmentFlavor = false;
                        try {
                           developmentFlavor =
                              NdDotNETLib.getDotNETProductInfo().isDevelopmentAssembly(name);
                        } catch (NdDotNETSupportException ex) {
                           throw new NdWrappedRuntimeException(ex);
                        }
                        if (developmentFlavor)
                           needToLoad = false;
                     }
                     if (!needToLoad)
                        continue;
                     NdAssembly assembly = assemblySupport.Load(name);
                     if (assembly == null)
                        throw new RuntimeException(
                           NdStrings.formatWithArg(
                              "FailedToLoadAssembly", name));
                           if (initDebug)
                              System.err.println("Loaded assembly: " + name);

                           // Calling getReferencedAssemblies is done only for its side effect of
                           // resolving dependents eagerly. The nd.disableLoadProductDependents
                           // property turns this off.
                           if (!disableDependents) {
                              try {
                                 assembly.getReferencedAssemblies();
                              }
                              catch (NdAssemblyLoadException exc) {
                                 throw new NdWrappedRuntimeException(exc);
                              }
                           }
                  }
               }
               // The product is marked initialized even when it lists no assemblies, so empty
               // products are not reopened on every call.
               initializedProducts.put(productId, productId);
               if (productId.equals(PRODUCT_ADVISOR_ENGINE))
                  engineInitialized = true;
               else if (productId.equals(PRODUCT_ADVISOR_INNOVATOR))
                  innovatorInitialized = true;
               else if (productId.equals(PRODUCT_ADVISOR_SERVER))
                  serverInitialized = true;
                  else if (productId.equals(PRODUCT_ADVISOR_RMA))
                     rmaInitialized = true;
               // Once the engine, innovator and server are all done, initializeProductsForClass
               // stops checking class names. RMA is not part of this condition.
               if (engineInitialized && innovatorInitialized && serverInitialized) {
                  allCoreProductsInitialized = true;
               }
            }
         }
      }
   }
      
   /**
    * The flags are read here without the lock. A stale false only leads to a call into
    * initializeProduct, which rechecks under the lock.
    */
   public static void initializeProductsForClass(String fullName) {
      // Initialize the product whose package contains the given class

      if (NdDotNETLib.isDotNETSupportEnabledForceInitialization() && !allCoreProductsInitialized
         && fullName.startsWith("com.quarilix.")) {

         if (!engineInitialized && fullName.startsWith("com.quarilix.engines.")) {
            initializeProduct(PRODUCT_ADVISOR_ENGINE);
         }
         else if (!innovatorInitialized 
                 && fullName.startsWith("com.quarilix.template.") 
            || fullName.startsWith("com.quarilix.repository.")) {
            
            initializeProduct(PRODUCT_ADVISOR_INNOVATOR);
         }
         else if (!serverInitialized && fullName.startsWith("com.quarilix.server.")) {
            initializeProduct(PRODUCT_ADVISOR_SERVER);
         } 
         else if (!rmaInitialized && 
         (fullName.startsWith("com.quarilix.rmad.") || 
         fullName.startsWith("com.quarilix.rmaserver."))) {
            initializeProduct(PRODUCT_ADVISOR_RMA);            
         }
      }
   }
   
   private static Hashtable installDirectoryCache = new Hashtable();
   private static Object noDirectorySentinel = new Object();
   
   /**
    * @return installation of the specified product and <code>null</code> if 
    * product is not installed or unknown. 
    */
   public static String getInstallDirectory(String productId) {
      // A cached null is stored as noDirectorySentinel, because Hashtable cannot hold null values.
      // This lets a "not installed" result be cached too. Only the sentinel and String values are
      // ever put here, which makes the cast below safe from ClassCastException.
      Object directory = installDirectoryCache.get(productId);
      if (noDirectorySentinel.equals(directory))
         return null;

      String install = (String)directory;
      if (install != null)
         return install;
               
      // Results are cached per ID for the life of the class, so later changes to the Advisor home
      // or to the installed assemblies are not seen for IDs that were already queried. Lookups are
      // not synchronized, but concurrent callers at worst compute and put the same value twice.
      if (!NdDotNETLib.isDotNETSupportEnabled()) {
         install = getInstallDirectoryFromAdvisorHome(productId);
      }
      else {
         // .NET support is enabled so use .NET classes to determine install
         
         int index = indexOfProduct(productId);
         if (PRODUCTS[index].dotNetAssemblyName != null) {
             // This assembly is one of .NET implementation assemblies
             // Locate it with .NET support services and determine its install
            NdAssembly assembly = findDotNetAssembly(productId);
            if (assembly != null) {
               String instDir =
                  assembly.getInstallDirectory(INSTALLED_ASSEMBLIES_KEY);
               // An assembly that is found but has no registered directory is treated as an error
               // rather than "not installed". A product whose assembly is not found at all yields
               // null.
               if (instDir == null) {
                  throw new NdWrappedRuntimeException(
                     NdStrings.formatWithArg(
                        "UnableToDetermineInstallationDirectoryForProduct",
                        getName(productId)
                     )
                  );
               }
               // The install directory is the parent of the assembly's directory
               install = new File(instDir).getParent();
            }
         } else {
            // The product has no .NET assembly; resolve its install
            // relative to the Advisor Common install
            install = getInstallDirectoryFromCommon(productId);
         }
      }
      
      if (install == null)
         installDirectoryCache.put(productId, noDirectorySentinel);
      else
         installDirectoryCache.put(productId, install);
         
      return install;
   }
   
   private static String
   resolveInstallDirectory(String productId, String baseInstallDir) {

      String resolved = null;
      int index = indexOfProduct(productId);
      
      if (baseInstallDir != null) {
         String baseInstall = baseInstallDir;
         // The trailing separator is stripped so that File.getName() yields the module name. The
         // length check keeps a bare root such as "/" from becoming an empty string.
         if (baseInstall.length() > 1 && baseInstall.endsWith(File.separator))
            baseInstall =
               baseInstall.substring(
                  0,
                  baseInstall.length() - File.separator.length()
               );
         
         resolved = baseInstall;

         //  Check whether the base directory is the install of a known product
         String installName = new File(baseInstall).getName();
         ProductDescriptor installedProduct =
            (ProductDescriptor) productsByCvsName.get(installName);
   
         // When the base directory's name is the module name of a known product, sibling products
         // are looked up as "<base>/../<module>". If that sibling directory does not exist, the
         // base directory itself is returned unchanged. If the base name is unknown, the base is
         // also returned as is.
         if (installedProduct != null) {
               //  known install
               if (!installedProduct.productId.equals(productId)) {
                  String cvsModuleName = PRODUCTS[index].cvsModuleName;
                  baseInstall =
                     baseInstall + File.separator + ".." + File.separator + cvsModuleName;
   
                  File candidateDirectory = new File(baseInstall);
                  if (candidateDirectory.exists()
                     && candidateDirectory.isDirectory())
                     resolved = candidateDirectory.getAbsolutePath();
               }
         }
      }
      return resolved;
   }
   
   /**
    * Utility method returning install directory resolved against the
    * Advisor Common install.
    * 
    * @param productId
    * @return install directory by resolving that product install using Advisor
    * Common root; returns <code>null</code> if Advisor Common is not installed
    */
   private static String getInstallDirectoryFromCommon(String productId) {
      return resolveInstallDirectory(
         productId,
         getInstallDirectory(PRODUCT_ADVISOR_COMMON)
      );
   }
   
   private static String getInstallDirectoryFromAdvisorHome(String productId) {

      return
         resolveInstallDirectory(
            productId,
            NdSystemProperties.getAdvisorHome()
         );
   }

   /**
    * Is current executing code in the development environment.
    * 
    * @return <code>true</code> if current environment is development one
    * pointing to uninstalled modules structure, <code>false</code> otherwise. 
    */
   public static boolean isInDevelopmentTree() {
      boolean present = false;
      
      String install = getInstallDirectory(PRODUCT_ADVISOR_COMMON);
      if (install != null) {
         // The development tree is detected by "<common install>/../<common module>" existing.
         String licenseDirectory =
            install + File.separator + ".." + File.separator + getCVSModuleName(PRODUCT_ADVISOR_COMMON);
         present = (new File(licenseDirectory)).exists();
      }
      return present;
   }
   
   static String findLicenseLocation() {
      String location = null;

      // The system property, if set, points to the license location

      String advisorLicenseSystemProperty =
         NdSystemProperties.getSystemProperty("ADVISOR_LICENSE");
      // When ADVISOR_LICENSE is set, it alone decides the location. If that path does not exist
      // the result is null, with no fallback to the Common install.
      if (advisorLicenseSystemProperty != null) {
         File testLocation = new File(advisorLicenseSystemProperty);
         if (testLocation.exists())
            location = testLocation.getAbsolutePath();         
      }
      else {
         // Otherwise check for a "license" directory next to the Common install
         String install = getInstallDirectory(PRODUCT_ADVISOR_COMMON);
         if (install != null) {
            String licenseDirectory =
               install + File.separator + ".." + File.separator + "license";
            File condidateLicense = new File(licenseDirectory);
            if (condidateLicense.exists())
               location = condidateLicense.getAbsolutePath();
            else {
               // Fall back to the "lib" directory of the Common install
               String licenseLocation = install + File.separator + "lib";
               File testLocation = new File(licenseLocation);
               
               if (testLocation.exists())
                  location = testLocation.getAbsolutePath();
            }
         }
      }
      return location;
   }
   
   /**
    * Reinitializes the license key strings.
    * 
    * @param licenseLocation If non-<code>null</code>, stored as the 
    * <tt>ADVISOR_LICENSE</tt> system property before reinitialization.
    */
   public static void updateLicenseLoader(String licenseLocation) {
      if (licenseLocation != null) {
         NdSystemProperties.setSystemProperty(
            "ADVISOR_LICENSE",
            licenseLocation
         );
      }
      NdLicenseKeyStrings.initialize();
   }
      
   /**
    * Descriptors for all known products.
    */
   private static final ProductDescriptor[] PRODUCTS =
      new ProductDescriptor[17];
    
   static {
       // The entries are position-independent, since every lookup goes through indexOfProduct by
       // ID. The array size of 17 must match the number of slots filled in this block, because an
       // unfilled slot stays null and would make indexOfProduct and the productsByCvsName loop
       // throw NullPointerException.
       PRODUCTS[0] =
         new ProductDescriptor(
            PRODUCT_ADVISOR_COMMON,
            "NormalizedCommonProductName",
            "com.quarilix.util",
            false,
            "common",
            "com.quarilix.AdvCommon",
            "com.quarilix.util.NdComparable"
         );
      
      PRODUCTS[1] = 
         new ProductDescriptor(
            PRODUCT_ADVISOR_ENGINE,
            "NormalizedEngineProductName",
            "com.quarilix.engines.rules",
            true,
            "engine",
            "com.quarilix.Advisor",
            "com.quarilix.engines.rules.NdAdvisorConstants"
         );
      
      PRODUCTS[2] = 
         new ProductDescriptor(
            PRODUCT_ADVISOR_SERVER,
            "NormalizedServerProductName",
            "com.quarilix.server",
            true,
            "server",
            "com.quarilix.AdvisorSvr",
            "com.quarilix.server.base.NdServer"
         );
      
      PRODUCTS[3] = 
         new ProductDescriptor(
            PRODUCT_ADVISOR_INNOVATOR,
            "NormalizedInnovatorProductName",
            "com.quarilix.template.engine",
            true,
            "innovator",
            "com.quarilix.InnovatorRT",
            "com.quarilix.template.engine.NdInnovatorConstants"
         );
      
      PRODUCTS[4] = 
         new ProductDescriptor(
            PRODUCT_ADVISOR_BUILDER,
            "NormalizedBuilderProductName",
            "com.quarilix.devtools.rules",
            true,
            "builder",
            "com.quarilix.AdvisorDev",
            "com.quarilix.devtools.rules.NdAdvisorBuilder"
         );

      PRODUCTS[5] =
         new ProductDescriptor(
            PRODUCT_ADVISOR_DEVELOPMENT, 
            "NormalizedDevelopmentProductName",
            "com.quarilix.server",
            true,
            "server",
            "com.quarilix.AdvisorSvr",
            "com.quarilix.server.base.NdServer"
         );

      PRODUCTS[6] =
         new ProductDescriptor(
            PRODUCT_ADVISOR_DEPLOYMENT, 
            "NormalizedDeploymentProductName",
            "com.quarilix.template.engine",
            true,
            "innovator",
            "com.quarilix.InnovatorRT",
            "com.quarilix.template.engine.NdInnovatorConstants"
         );

      PRODUCTS[7] =
         new ProductDescriptor(
            PRODUCT_ADVISOR_XMFI,
            "NormalizedXMFIProductName",
            "com.quarilix.template.engine",
            true,
            "xmfi",
            "com.quarilix.XMFI",
            "com.quarilix.acord.NdAcordConstants"
         );
      PRODUCTS[8] =
         new ProductDescriptor(
            NdProductInfo.PRODUCT_MBPA_DEVELOPMENT, 
            "NormalizedMBPADevelopmentProductName",
            "com.quarilix.server.base",
            true,
            "mbpadev",
            "com.fairisaac.MBPADev",
            "com.hnc.core.analytics.AnalyticsContext"
         );
      PRODUCTS[9] =
         new ProductDescriptor(
            NdProductInfo.PRODUCT_MBPA_DEPLOYMENT, 
            "NormalizedMBPADeploymentProductName",
            "com.quarilix.server.base",
            true,
            "mbpadep",
            "com.fairisaac.MBPADep",
            "com.hnc.core.analytics.AnalyticsContext"
         );
      PRODUCTS[10] =
         new ProductDescriptor(
            NdProductInfo.PRODUCT_ADVISOR_DOTNET_DEVELOPMENT, 
            "NormalizedDotNETDevelopmentProductName",
            "com.quarilix.server",
            true,
            "server",
            "com.quarilix.AdvisorSvr",
            "com.quarilix.server.base.NdServer"
         );
      
      PRODUCTS[11] =
         new ProductDescriptor(
            NdProductInfo.PRODUCT_ADVISOR_DOTNET_DEPLOYMENT, 
            "NormalizedDotNETDeploymentProductName",
            "com.quarilix.template.engine",
            true,
            "innovator",
            "com.quarilix.InnovatorRT",
            "com.quarilix.template.engine.NdInnovatorConstants"
         );

      PRODUCTS[12] =
         new ProductDescriptor(
            PRODUCT_ADVISOR_SMARTFORM, 
            "NormalizedSmartFormProductName",
            "com.quarilix.smartform.core",
            true,
            "smartforms",
            "com.quarilix.SmartForm",
            "com.quarilix.smartform.core.NdDevSmartFormsConstants"
         );

      PRODUCTS[13] =
         new ProductDescriptor(
            PRODUCT_ADVISOR_TUTORIALS,
            "NormalizedTutorialsProductName",
            "com.quarilix.tutorials",
            false,
            "tutorials",
            null,
            "com.quarilix.devtools.rules.NdAdvisorBuilder"
         );

      PRODUCTS[14] =
         new ProductDescriptor(
            PRODUCT_ADVISOR_EXAMPLES,
            "NormalizedExamplesProductName",
            "com.quarilix.examples",
            false,
            "examples",
            null,
            "com.quarilix.devtools.rules.NdAdvisorBuilder"
         );
      PRODUCTS[15] =
         new ProductDescriptor(
            PRODUCT_ADVISOR_DECISION_SIMULATOR,
            "NormalizedDecisionSimulatorProductName",
            "com.quarilix.simulator.engine",
            true,
            "simulator",
            "com.quarilix.AdvSimulator",
            "com.quarilix.simulator.dsa.NdDsaConstants"
         );
         
      PRODUCTS[16] =
         new ProductDescriptor(
         PRODUCT_ADVISOR_RMA,
         "NormalizedRmaProductName",
         "com.quarilix.rmaserver",
         true,
         "rma",
         "com.quarilix.AdvRmaServer",
         "com.quarilix.rmaserver.server.NdRmaActionsController"
         );
         
   }
      
   /**
    * This static field is declared after the block that fills PRODUCTS. Static initializers run in
    * textual order, so PRODUCTS.length is already final here. Moving this field above the PRODUCTS
    * initializer would make it read a null array.
    */
   private static Hashtable productsByCvsName =
      new Hashtable(PRODUCTS.length);
      
   static {
      // Several products share a CVS module name, for example "server" is used by entries 2, 5 and
      // 10. A later put overwrites an earlier one, so each module name maps to the last descriptor
      // in table order, which is 10 for "server" and 11 for "innovator".
      for (int i = 0; i < PRODUCTS.length; i++) {
         ProductDescriptor descr = PRODUCTS[i];
         productsByCvsName.put(descr.cvsModuleName, descr);
      }
   }

   public String getDotNetMainAssemblyName() {
      return PRODUCTS[productIndex].dotNetAssemblyName;
   }
   
   private static NdAssembly findDotNetAssembly(String productId) {
      NdAssembly assembly = null;
      
      // Common is located through the assembly that contains this class, not through the
      // installed-assembly list.
      if (PRODUCT_ADVISOR_COMMON.equals(productId)) {
         //  Query resolves to Common
         try {
            assembly =
               NdDotNETLib.getAssemblySupport().getAssembly(NdProductInfo.class);
         } catch (NdDotNETSupportException ex) {
            throw new NdWrappedRuntimeException(ex);
         }
      } else {
         // Look for the product's assembly among the full assembly names
         // known to .NET support
         String[] assemblies;
         
         try {
            assemblies = NdDotNETLib.getDotNETProductInfo().getInstalledAssemblyNames();
         } catch (NdDotNETSupportException e) {
            throw new NdWrappedRuntimeException (e);
         }

         int index = indexOfProduct(productId);
         // The trailing comma makes the prefix match only an exact simple name followed by the
         // version part of a full assembly name. This keeps "com.quarilix.Advisor" from matching
         // "com.quarilix.AdvisorSvr, ...". The first match wins.
         String modelAssemblyName =
            PRODUCTS[index].dotNetAssemblyName + ",";
      
         if (assemblies != null) {
            for (int i = 0; i < assemblies.length; i++) {
               if (assemblies[i].startsWith(modelAssemblyName)) {
                  try {
                     return
                        NdDotNETLib.getAssemblySupport().Load(assemblies[i]);
                  } catch (NdDotNETSupportException ex) {
                     throw new NdWrappedRuntimeException(ex);
                  }
               }
            }
         }
      }
      return assembly;
   }
   
   public String getReferenceInterfaceName() {
      return PRODUCTS[productIndex].referenceInterfaceName;
   }

   /**
    * Under .NET a product counts as present only if its assembly is found and its reference class
    * also loads. Without .NET, loading the reference class alone decides. The result is null when
    * the product is absent.
    */
   private static Class loadProductClass(String productId) {
      NdAssembly productAssembly = null;
      if (NdDotNETLib.isDotNETSupportEnabled())
         productAssembly = findDotNetAssembly(productId);
      
      Class productClass = null;
      if (!NdDotNETLib.isDotNETSupportEnabled() || productAssembly != null) {
         // If .NET support is not enabled or assembly was found
         int index = indexOfProduct(productId);
         String interfaceName = PRODUCTS[index].referenceInterfaceName;
         try {
            productClass = Class.forName(interfaceName);
         }
         catch (ClassNotFoundException exc) {
            productClass = null;
         }
      }
      return productClass;
   }
   
   private static Hashtable externalResourceDirsCache =
      new Hashtable();
   /**
    * @param productId
    * @return lib (external libraries and resources) directory for 
    * the specified Blaze Advisor .NET product if it exists and .NET 
    * support is enabled; an empty array if .NET support is enabled, 
    * but there is no such directory; <code>null</code> if .NET support 
    * is not enabled
    */
   public static String[] getProductExternalResourceDirs(String productId) {
      String[] resourceDirs = null;
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         // Per-product results are cached, including empty arrays for products without a lib
         // directory.
         resourceDirs = (String[]) externalResourceDirsCache.get(productId);
         if (resourceDirs == null) {
            String install = getInstallDirectory(productId);
            if (install != null && install.length() > 0) {
               // Backslashes are normalized to '/' so that the appended "lib" forms one consistent
               // path on Windows.
               StringBuffer buffer = new StringBuffer(install.replace('\\', '/'));
               if (buffer.charAt(buffer.length() - 1) != '/')
                  buffer.append("/");

               buffer.append("lib");
               String resourcePath = buffer.toString();

               if (new File(resourcePath).exists()) {
                  resourceDirs = new String[] { resourcePath };
               }
               else
                  resourceDirs = new String[0];
            }
            else
               // If we arrived here, install of the specified product was not found
               resourceDirs = new String[0];
            externalResourceDirsCache.put(productId, resourceDirs);
         }
      }
      // else -- .NET support is not enabled
      
      return resourceDirs;
   }
   
   /**
    * @return array of codebases that are necessary for applets using 
    * RMA java SDK to work
    */
   public static String[] getRMAAppletDevelopmentClassesCodeBases() {
      String centralClassesDir = null;
      
      // The environment variables are read only when Java5Support reports Java 5 as enabled.
      // MK_SET_CentralClassesDir takes precedence over ND_JAVA_CODEBASE.
      if (Java5Support.isJava5Enabled()) {
         centralClassesDir = System.getenv("MK_SET_CentralClassesDir");
         if (centralClassesDir == null) {
            centralClassesDir = System.getenv("ND_JAVA_CODEBASE");
            if (centralClassesDir != null)
               // look for a ZIP code base subdirectory
               centralClassesDir += "\\ZIPCodeBase";
         }
      }
      
   String[] rmaClasspaths;
   
   // When no central classes directory is set, getInstallDirectory may return null, which string
   // concatenation turns into the literal "null" inside these paths.
   if (centralClassesDir == null) {
      rmaClasspaths =
         new String [] {
            getInstallDirectory(PRODUCT_ADVISOR_COMMON) + "/classes",
            getInstallDirectory(PRODUCT_ADVISOR_INNOVATOR) + "/classes",
            getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/classes",
            getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/jkitgo.jar",
            getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/PlanetTreeBrowser.jar",
            getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/sdgraph.jar",
         };
   } else {
      rmaClasspaths =
         new String[] {
            centralClassesDir,
            getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/jkitgo.jar",
            getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/PlanetTreeBrowser.jar",
            getInstallDirectory(PRODUCT_ADVISOR_BUILDER) + "/lib/sdgraph.jar",
         };           
   }

   return rmaClasspaths;
   }
}
