package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
 * Class performing OEM branding properties
 *
 */
public class NdOEMBrandingProperties extends NdProperties {

    //-- OEM Customizable String properties
    private static final String RESOURCE_PATH = "/advisor_oem";

    /** '<strong>oembranding.companyName</strong>' configuration property identifies the name of the company. */
    public static final String PROPERTY_COMPANY_NAME = "oembranding.companyName";

    /** '<strong>oembranding.companyShortName</strong>' configuration property identifies the short name of the company. */
    public static final String PROPERTY_COMPANY_SHORT_NAME = "oembranding.companyShortName";

    /** '<strong>oembranding.companyLogoIcon</strong>' configuration property identifies the name of the icon file associated with the company's name. */
    public static final String PROPERTY_COMPANY_LOGO_ICON = "oembranding.companyLogoIcon";

    /** '<strong>oembranding.advisorProductName</strong>' configuration property identifies the name of the product. */
    public static final String PROPERTY_ADVISOR_PRODUCT_NAME = "oembranding.advisorProductName";

    /** '<strong>oembranding.advisorProductShortName</strong>' configuration property identifies the short name of the product. */
    public static final String PROPERTY_ADVISOR_PRODUCT_SHORT_NAME = "oembranding.advisorProductShortName";

    /** '<strong>oembranding.advisorExamplesURL</strong>' configuration property identifies the URL of the examples documentation. */
    public static final String PROPERTY_ADVISOR_EXAMPLES_URL = "oembranding.advisorExamplesURL";

    /** '<strong>oembranding.advisorAPIReferenceURL</strong>' configuration property identifies the URL of the API documentation. */
    public static final String PROPERTY_ADVISOR_API_REFERENCE_URL = "oembranding.advisorAPIReferenceURL";

    /** '<strong>oembranding.SRLRuleSyntaxReferenceURL</strong>' configuration property identifies the URL of the documentation of the SRL rule syntax. */
    public static final String PROPERTY_SRL_SYNTAX_REFERENCE_URL = "oembranding.SRLRuleSyntaxReferenceURL";


    /** '<strong>oembranding.commonProductName</strong>' configuration property identifies the common portion of the name of the product. */
    public static final String PROPERTY_COMMON_PRODUCT_NAME = "oembranding.commonProductName";

    /** '<strong>oembranding.SmartFormProductName</strong>' configuration property identifies the name of the SmartForm product. */
    public static final String PROPERTY_SMARTFORM_PRODUCT_NAME = "oembranding.SmartFormProductName";

    /** '<strong>oembranding.SmartFormProductShortName</strong>' configuration property identifies the short name of the SmartForm product. */
    public static final String PROPERTY_SMARTFORM_PRODUCT_SHORT_NAME = "oembranding.SmartFormProductShortName";

    /** '<strong>oembranding.DecisionSimulatorProductName</strong>' configuration property identifies the name of the Decision Simulator product. */
    public static final String PROPERTY_DECISION_SIMULATOR_PRODUCT_NAME = "oembranding.DecisionSimulatorProductName";

    /** '<strong>oembranding.DecisionSimulatorProductShortName</strong>' configuration property identifies the short name of the Decision Simulator product. */
    public static final String PROPERTY_DECISION_SIMULATOR_PRODUCT_SHORT_NAME = "oembranding.DecisionSimulatorProductShortName";

    /** '<strong>oembranding.builderProductName</strong>' configuration property identifies the name of the Builder product. */
    public static final String PROPERTY_BUILDER_PRODUCT_NAME = "oembranding.builderProductName";

    /** '<strong>oembranding.builderProductShortName</strong>' configuration property identifies the short name of the Builder product. */
    public static final String PROPERTY_BUILDER_PRODUCT_SHORT_NAME = "oembranding.builderProductShortName";

    /** '<strong>oembranding.builderApplicationIcon</strong>' configuration property identifies the name of the Builder icon. */
    public static final String PROPERTY_BUILDER_APPLICATION_ICON = "oembranding.builderApplicationIcon";

    /** '<strong>oembranding.builderRemoteDebuggerIcon</strong>' configuration property identifies the name of the Remote Debugger icon. */
    public static final String PROPERTY_BUILDER_REMOTE_DEBUGGER_ICON = "oembranding.builderRemoteDebuggerIcon";

    /** '<strong>oembranding.builderHelpContentsURL</strong>' configuration property identifies the URL to the contents in the Help. */
    public static final String PROPERTY_BUILDER_HELP_CONTENTS_URL = "oembranding.builderHelpContentsURL";

    /** '<strong>oembranding.builderHelpTutorialURL</strong>' configuration property identifies the URL to the Tutorial in the Help. */
    public static final String PROPERTY_BUILDER_HELP_TUTORIAL_URL = "oembranding.builderHelpTutorialURL";

    /** '<strong>oembranding.builderHelpIndexURL</strong>' configuration property identifies the URL to the Index in the Help. */
    public static final String PROPERTY_BUILDER_HELP_INDEX_URL = "oembranding.builderHelpIndexURL";


    /** '<strong>oembranding.builderSplashScreenIcon</strong>' configuration property identifies the name of the Splash Screen icon in the Builder. */
    public static final String PROPERTY_BUILDER_SPLASH_SCREEN_ICON = "oembranding.builderSplashScreenIcon";

    /** '<strong>oembranding.builderAboutBoxIcon</strong>' configuration property identifies the name of the About Box icon in the Builder. */
    public static final String PROPERTY_BUILDER_ABOUT_BOX_ICON = "oembranding.builderAboutBoxIcon";

    /** '<strong>oembranding.repositoryIcon</strong>' configuration property identifies the name of the individual repository icon. */
    public static final String PROPERTY_BUILDER_REPOSITORY_ICON = "oembranding.repositoryIcon";

    /** '<strong>oembranding.repositoryFolderIcon</strong>' configuration property identifies the name of the repository folder icon. */
    public static final String PROPERTY_BUILDER_REPOSITORY_FOLDER_ICON = "oembranding.repositoryFolderIcon";


    /** '<strong>oembranding.builderAdditionalHelpMenuItems</strong>' configuration property identifies additional menu items under the Help menu in the Builder. */
    public static final String PROPERTY_BUILDER_ADDL_HELP_MENU_ITEMS = "oembranding.builderAdditionalHelpMenuItems";;


    /** '<strong>oembranding.builderShowWhatsNew</strong>' configuration property determines whether to show the What's New option under the Help menu in the Builder. */
    public static final String PROPERTY_BUILDER_SHOW_WHATS_NEW = "oembranding.builderShowWhatsNew";

    /** '<strong>oembranding.builderShowReleaseNotes</strong>' configuration property determines whether to show the Release Notes option under the Help menu in the Builder. */
    public static final String PROPERTY_BUILDER_SHOW_RELEASE_NOTES = "oembranding.builderShowReleaseNotes";


    /** '<strong>oembranding.engineProductName</strong>' configuration property identifies the name of the Engine product. */
    public static final String PROPERTY_ENGINE_PRODUCT_NAME = "oembranding.engineProductName";
    /** '<strong>oembranding.engineProductShortName</strong>' configuration property identifies the short name of the Engine product. */
    public static final String PROPERTY_ENGINE_PRODUCT_SHORT_NAME = "oembranding.engineProductShortName";



    /** '<strong>oembranding.innovatorProductName</strong>' configuration property identifies the name of the Innovator product. */
    public static final String PROPERTY_INNOVATOR_PRODUCT_NAME = "oembranding.innovatorProductName";

    /** '<strong>oembranding.innovatorProductShortName</strong>' configuration property identifies the short name of the Innovator product. */
    public static final String PROPERTY_INNOVATOR_PRODUCT_SHORT_NAME = "oembranding.innovatorProductShortName";

    /** '<strong>oembranding.innovatorHelpContentsURL</strong>' configuration property identifies the URL to the Contents in the Help of the Innovator product. */
    public static final String PROPERTY_INNOVATOR_HELP_CONTENTS_URL = "oembranding.innovatorHelpContentsURL";

    /** '<strong>oembranding.innovatorQuickReferenceURL</strong>' configuration property identifies the URL to the Quick Reference in the Help of the Innovator product. */
    public static final String PROPERTY_INNOVATOR_QUICK_REFERENCE_URL = "oembranding.innovatorQuickReferenceURL";

    /** '<strong>oembranding.innovatorHelpIndexURL</strong>' configuration property identifies the URL to the Index in the Help of the Innovator product. */
    public static final String PROPERTY_INNOVATOR_HELP_INDEX_URL = "oembranding.innovatorHelpIndexURL";


    /** '<strong>oembranding.workbenchProductName</strong>' configuration property identifies the name of the Workbench product. */
    public static final String PROPERTY_WORKBENCH_PRODUCT_NAME = "oembranding.workbenchProductName";

    /** '<strong>oembranding.workbenchProductShortName</strong>' configuration property identifies the short name of the Workbench product. */
    public static final String PROPERTY_WORKBENCH_PRODUCT_SHORT_NAME = "oembranding.workbenchProductShortName";

    /** '<strong>oembranding.workbenchRepositories</strong>' configuration property identifies a list of Blaze repository providers supported in the Workbench product.*/
    public static final String PROPERTY_WORKBENCH_REPOSITORIES = "oembranding.workbenchRepositories";


    /** '<strong>oembranding.serverProductName</strong>' configuration property identifies the name of the Server product. */
    public static final String PROPERTY_SERVER_PRODUCT_NAME = "oembranding.serverProductName";

    /** '<strong>oembranding.serverProductShortName</strong>' configuration property identifies the short name of the Server product. */
    public static final String PROPERTY_SERVER_PRODUCT_SHORT_NAME = "oembranding.serverProductShortName";


    /** '<strong>oembranding.rmaProductName</strong>' configuration property identifies the name of the RMA product. */
    public static final String PROPERTY_RMA_PRODUCT_NAME = "oembranding.rmaProductName";

    /** '<strong>oembranding.rmaProductShortName</strong>' configuration property identifies the short name of the RMA product. */
    public static final String PROPERTY_RMA_PRODUCT_SHORT_NAME = "oembranding.rmaProductShortName";


    /** '<strong>oembranding.developmentProductName</strong>' configuration property identifies the name of the Development product. */
    public static final String PROPERTY_DEVELOPMENT_PRODUCT_NAME = "oembranding.developmentProductName";

    /** '<strong>oembranding.developmentProductShortName</strong>' configuration property identifies the short name of the Development product. */
    public static final String PROPERTY_DEVELOPMENT_PRODUCT_SHORT_NAME = "oembranding.developmentProductShortName";


    /** '<strong>oembranding.deploymentProductName</strong>' configuration property identifies the name of the Deployment product. */
    public static final String PROPERTY_DEPLOYMENT_PRODUCT_NAME = "oembranding.deploymentProductName";

    /** '<strong>oembranding.deploymentProductShortName</strong>' configuration property identifies the short name of the Deployment product. */
    public static final String PROPERTY_DEPLOYMENT_PRODUCT_SHORT_NAME = "oembranding.deploymentProductShortName";


    /** '<strong>oembranding.dotNETDevelopmentProductName</strong>' configuration property identifies the name of the .NET Development product. */
    public static final String PROPERTY_DOTNET_DEVELOPMENT_PRODUCT_NAME = "oembranding.dotNETDevelopmentProductName";

    /** '<strong>oembranding.dotNETDevelopmentProductShortName</strong>' configuration property identifies the short name of the .NET Development product. */
    public static final String PROPERTY_DOTNET_DEVELOPMENT_PRODUCT_SHORT_NAME = "oembranding.dotNETDevelopmentProductShortName";


    /** '<strong>oembranding.dotNETDeploymentProductName</strong>' configuration property identifies the name of the .NET Deployment product. */
    public static final String PROPERTY_DOTNET_DEPLOYMENT_PRODUCT_NAME = "oembranding.dotNETDeploymentProductName";

    /** '<strong>oembranding.dotNETDeploymentProductShortName</strong>' configuration property identifies the short name of the .NET Deployment product. */
    public static final String PROPERTY_DOTNET_DEPLOYMENT_PRODUCT_SHORT_NAME = "oembranding.dotNETDeploymentProductShortName";


    /** '<strong>oembranding.xmfiProductName</strong>' configuration property identifies the name of the XMFI product. */
    public static final String PROPERTY_XMFI_PRODUCT_NAME = "oembranding.xmfiProductName";

    /** '<strong>oembranding.xmfiProductShortName</strong>' configuration property identifies the short name of the XMFI product. */
    public static final String PROPERTY_XMFI_PRODUCT_SHORT_NAME = "oembranding.xmfiProductShortName";

    /** '<strong>oembranding.ModelBuilderForDecisionTreesProductName</strong>' configuration property identifies the name of the Model Builder product. */
    public static final String PROPERTY_MB4DT_PRODUCT_NAME = "oembranding.ModelBuilderForDecisionTreesProductName";

    /** '<strong>oembranding.ModelBuilderForDecisionTreesProductShortName</strong>' configuration property identifies the short name of the Model Builder product. */
    public static final String PROPERTY_MB4DT_PRODUCT_SHORT_NAME = "oembranding.ModelBuilderForDecisionTreesProductShortName";

    /** '<strong>oembranding.MBPADevelopmentProductName</strong>' configuration property identifies the name of the MBPA Development product. */
    public static final String PROPERTY_MBPA_DEVELOPMENT_PRODUCT_NAME = "oembranding.MBPADevelopmentProductName";

    /** '<strong>oembranding.MBPADevelopmentProductShortName</strong>' configuration property identifies the short name of the MBPA Development product. */
    public static final String PROPERTY_MBPA_DEVELOPMENT_PRODUCT_SHORT_NAME = "oembranding.MBPADevelopmentProductShortName";

    /** '<strong>oembranding.MBPADeploymentProductName</strong>' configuration property identifies the name of the MBPA Deployment product. */
    public static final String PROPERTY_MBPA_DEPLOYMENT_PRODUCT_NAME = "oembranding.MBPADeploymentProductName";

    /** '<strong>oembranding.MBPADeploymentProductShortName</strong>' configuration property identifies the short name of the MBPA Deployment product. */
    public static final String PROPERTY_MBPA_DEPLOYMENT_PRODUCT_SHORT_NAME = "oembranding.MBPADeploymentProductShortName";


    /** '<strong>oembranding.TutorialsProductName</strong>' configuration property identifies the name of the Tutorials product. */
    public static final String PROPERTY_TUTORIALS_PRODUCT_NAME = "oembranding.TutorialsProductName";

    /** '<strong>oembranding.TutorialsProductShortName</strong>' configuration property identifies the short name of the Tutorials product. */
    public static final String PROPERTY_TUTORIALS_PRODUCT_SHORT_NAME = "oembranding.TutorialsProductShortName";


    /** '<strong>oembranding.blazeVersioningFeatureName</strong>' configuration property identifies the name of the Blaze Versioning feature. */
    public static final String PROPERTY_BLAZE_VERSIONING_FEATURE_NAME = "oembranding.blazeVersioningFeatureName";


    /**
     * Each product name default is read from the localized string table once, when the class is
     * initialized, so a change to the table takes effect only in a newly loaded class.
     */
    private static final String DEFAULT_COMPANY_NAME = NdStrings.getString("DefaultCompanyName");
    private static final String DEFAULT_COMPANY_SHORT_NAME = NdStrings.getString("DefaultCompanyShortName");
    /**
     * Icon defaults are bare file names, not paths, and unlike the names they are not localized.
     */
    private static final String DEFAULT_COMPANY_LOGO_ICON = "Blaze25.gif";


    private static final String DEFAULT_ADVISOR_PRODUCT_NAME = NdStrings.getString("DefaultAdvisorProductName");
    private static final String DEFAULT_ADVISOR_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultAdvisorProductShortName");
    /**
     * Help and documentation URL defaults are paths starting with "/" and carry the topic to open
     * as query parameters; an OEM override is meant to take the same form.
     */
    private static final String DEFAULT_ADVISOR_EXAMPLES_URL = "/doc/html/contents.html?context=Examples&topic=ExamplesOverview";
    private static final String DEFAULT_ADVISOR_API_REFERENCE_URL = "/doc/api/packages.html";
    private static final String DEFAULT_SRL_SYNTAX_REFERENCE_URL = "/doc/html/contents.html?context=Reference&topic=syntax";

    private static final String DEFAULT_COMMON_PRODUCT_NAME = NdStrings.getString("DefaultCommonProductName");

    private static final String DEFAULT_SMARTFORM_PRODUCT_NAME = NdStrings.getString("DefaultSmartFormProductName");
    private static final String DEFAULT_SMARTFORM_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultSmartFormProductShortName");

    private static final String DEFAULT_DECISION_SIMULATOR_PRODUCT_NAME = NdStrings.getString("DefaultDecisionSimulatorProductName");
    private static final String DEFAULT_DECISION_SIMULATOR_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultDecisionSimulatorProductShortName");

    private static final String DEFAULT_BUILDER_PRODUCT_NAME = NdStrings.getString("DefaultBuilderProductName");
    private static final String DEFAULT_BUILDER_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultBuilderProductShortName");
    private static final String DEFAULT_BUILDER_APPLICATION_ICON = "Advisor.gif";
    private static final String DEFAULT_BUILDER_REMOTE_DEBUGGER_ICON = "AdvisorRemoteDebugger.gif";
    private static final String DEFAULT_BUILDER_HELP_CONTENTS_URL = "/doc/html/contents.html";
    private static final String DEFAULT_BUILDER_HELP_TUTORIAL_URL = "/doc/html/contents.html?context=Tutorials&topic=MainTutorial";
    /**
     * An empty string is a real default here, not a missing value, and it is still stored in
     * loadDefaults, so the key always exists after defaults are loaded.
     */
    private static final String DEFAULT_BUILDER_HELP_INDEX_URL = "";
    private static final String DEFAULT_BUILDER_SPLASH_SCREEN_ICON = "SplashADV.gif";
    /**
     * The About box and the splash screen share one image by default, but each has its own key so
     * an OEM can set them apart.
     */
    private static final String DEFAULT_BUILDER_ABOUT_BOX_ICON = "SplashADV.gif";
    private static final String DEFAULT_REPOSITORY_ICON = "Repository.gif";
    private static final String DEFAULT_REPOSITORY_FOLDER_ICON = "RepositoryFolder.gif";
    /**
     * Unlike the other Builder defaults, the extra Help menu items come from the localized string
     * table, so their text can differ by locale.
     */
    private static final String DEFAULT_BUILDER_ADDITIONAL_HELP_MENU_ITEMS = NdStrings.getString("DefaultBuilderAdditionalMenuItems");

    /**
     * Boolean settings are kept as the strings "true" and "false" because the property table holds
     * only string values.
     */
    private static final String DEFAULT_BUILDER_SHOW_WHATS_NEW = "true";
    private static final String DEFAULT_BUILDER_SHOW_RELEASE_NOTES = "true";

    private static final String DEFAULT_ENGINE_PRODUCT_NAME = NdStrings.getString("DefaultEngineProductName");
    private static final String DEFAULT_ENGINE_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultEngineProductShortName");


    private static final String DEFAULT_INNOVATOR_PRODUCT_NAME = NdStrings.getString("DefaultInnovatorProductName");
    private static final String DEFAULT_INNOVATOR_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultInnovatorProductShortName");
    private static final String DEFAULT_INNOVATOR_HELP_CONTENTS_URL = "/doc/html/contents.html";
    /**
     * The Innovator quick reference and index URLs default to empty, while its contents URL points
     * at the same page as the Builder help contents.
     */
    private static final String DEFAULT_INNOVATOR_QUICK_REFERENCE_URL = "";
    private static final String DEFAULT_INNOVATOR_HELP_INDEX_URL = "";


    private static final String DEFAULT_WORKBENCH_PRODUCT_NAME = NdStrings.getString("DefaultWorkbenchProductName");
    private static final String DEFAULT_WORKBENCH_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultWorkbenchProductShortName");

	// Disable the Ldap repo when using .Net
    private static String DEFAULT_WORKBENCH_REPOSITORIES = "com.quarilix.repository.file.NdFileRepository,com.quarilix.repository.file.NdFileRepositoryBVS,com.quarilix.repository.file.NdFileRepositoryCVS,com.quarilix.repository.jdbc.NdJdbcRepository";
    static {
         // This block must come after DEFAULT_WORKBENCH_REPOSITORIES is set and before any
         // instance calls loadDefaults, because static initializers run in text order. That is
         // also why the field cannot be final.
         if (!NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
             // The LDAP repository class is added only when .NET support is off. The list stays
             // comma separated with no spaces, so readers of the property must split on commas.
             NdOEMBrandingProperties.DEFAULT_WORKBENCH_REPOSITORIES += ",com.quarilix.repository.jndi.NdJndiLdapRepository";
         }
    }

    private static final String DEFAULT_SERVER_PRODUCT_NAME = NdStrings.getString("DefaultServerProductName");
    private static final String DEFAULT_SERVER_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultServerProductShortName");


    private static final String DEFAULT_RMA_PRODUCT_NAME = NdStrings.getString("DefaultRmaProductName");
    private static final String DEFAULT_RMA_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultRmaProductShortName");


    private static final String DEFAULT_DEVELOPMENT_PRODUCT_NAME = NdStrings.getString("DefaultDevelopmentProductName");
    private static final String DEFAULT_DEVELOPMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultDevelopmentProductShortName");


    private static final String DEFAULT_DEPLOYMENT_PRODUCT_NAME = NdStrings.getString("DefaultDeploymentProductName");
    private static final String DEFAULT_DEPLOYMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultDeploymentProductShortName");


    private static final String DEFAULT_DOTNET_DEVELOPMENT_PRODUCT_NAME = NdStrings.getString("DefaultDotNETDevelopmentProductName");
    private static final String DEFAULT_DOTNET_DEVELOPMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultDotNETDevelopmentProductShortName");


    private static final String DEFAULT_DOTNET_DEPLOYMENT_PRODUCT_NAME = NdStrings.getString("DefaultDotNETDeploymentProductName");
    private static final String DEFAULT_DOTNET_DEPLOYMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultDotNETDeploymentProductShortName");


    private static final String DEFAULT_MBPA_DEVELOPMENT_PRODUCT_NAME = NdStrings.getString("DefaultMBPADevelopmentProductName");
    private static final String DEFAULT_MBPA_DEVELOPMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultMBPADevelopmentProductShortName");


    private static final String DEFAULT_MBPA_DEPLOYMENT_PRODUCT_NAME = NdStrings.getString("DefaultMBPADeploymentProductName");
    private static final String DEFAULT_MBPA_DEPLOYMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultMBPADeploymentProductShortName");


    private static final String DEFAULT_XMFI_PRODUCT_NAME = NdStrings.getString("DefaultXMFIProductName");
    private static final String DEFAULT_XMFI_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultXMFIProductShortName");


    private static final String DEFAULT_MODEL_BUILDER_FOR_DECISION_TREES_PRODUCT_NAME = NdStrings.getString("DefaultModelBuilderForDecisionTreesProductName");
    private static final String DEFAULT_MODEL_BUILDER_FOR_DECISION_TREES_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultModelBuilderForDecisionTreesProductShortName");


    private static final String DEFAULT_TUTORIALS_PRODUCT_NAME = NdStrings.getString("DefaultTutorialsProductName");
    private static final String DEFAULT_TUTORIALS_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultTutorialsProductShortName");

    private static final String DEFAULT_BLAZE_VERSIONING_FEATURE_NAME = NdStrings.getString("DefaultBlazeVersioningFeatureName");

    /**
     * Creates new instance of NdOEMBrandingProperties
     */
    public NdOEMBrandingProperties() {
        // The class object is cached in a static field so the lookup by name runs only on first
        // use. Together with RESOURCE_PATH, this tells the base class where to find the OEM
        // branding resource.
        super(class$com$quarilix$util$NdOEMBrandingProperties == null ? (class$com$quarilix$util$NdOEMBrandingProperties = class$("com.quarilix.util.NdOEMBrandingProperties")) : class$com$quarilix$util$NdOEMBrandingProperties, RESOURCE_PATH);
    }

    /**
     * Loads default properties
     */
    public void loadDefaults() {
        // Defaults are written one key at a time. If any setProperty throws, every key after it is
        // skipped, and the keys already written stay as they are.
        try {
            // This order does not need to match the constant declarations, but each PROPERTY
            // constant should be paired with its DEFAULT here; a key left out of this list gets no
            // default at all.
            setProperty (PROPERTY_COMPANY_NAME, DEFAULT_COMPANY_NAME);
            setProperty (PROPERTY_COMPANY_SHORT_NAME, DEFAULT_COMPANY_SHORT_NAME);
            setProperty (PROPERTY_COMPANY_LOGO_ICON, DEFAULT_COMPANY_LOGO_ICON);

            // The common product name is set before the individual product names, though nothing
            // in this method depends on that order.
            setProperty (PROPERTY_COMMON_PRODUCT_NAME, DEFAULT_COMMON_PRODUCT_NAME);

            setProperty (PROPERTY_ADVISOR_EXAMPLES_URL, DEFAULT_ADVISOR_EXAMPLES_URL);
            setProperty (PROPERTY_ADVISOR_API_REFERENCE_URL, DEFAULT_ADVISOR_API_REFERENCE_URL);
            setProperty (PROPERTY_SRL_SYNTAX_REFERENCE_URL, DEFAULT_SRL_SYNTAX_REFERENCE_URL);
            setProperty (PROPERTY_ADVISOR_PRODUCT_NAME, DEFAULT_ADVISOR_PRODUCT_NAME);
            setProperty (PROPERTY_ADVISOR_PRODUCT_SHORT_NAME, DEFAULT_ADVISOR_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_SMARTFORM_PRODUCT_NAME, DEFAULT_SMARTFORM_PRODUCT_NAME);
            setProperty (PROPERTY_SMARTFORM_PRODUCT_SHORT_NAME, DEFAULT_SMARTFORM_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_DECISION_SIMULATOR_PRODUCT_NAME, DEFAULT_DECISION_SIMULATOR_PRODUCT_NAME);
            setProperty (PROPERTY_DECISION_SIMULATOR_PRODUCT_SHORT_NAME, DEFAULT_DECISION_SIMULATOR_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_BUILDER_PRODUCT_NAME, DEFAULT_BUILDER_PRODUCT_NAME);
            setProperty (PROPERTY_BUILDER_PRODUCT_SHORT_NAME, DEFAULT_BUILDER_PRODUCT_SHORT_NAME);
            setProperty (PROPERTY_BUILDER_APPLICATION_ICON, DEFAULT_BUILDER_APPLICATION_ICON);
            setProperty (PROPERTY_BUILDER_REMOTE_DEBUGGER_ICON, DEFAULT_BUILDER_REMOTE_DEBUGGER_ICON);
            setProperty (PROPERTY_BUILDER_HELP_CONTENTS_URL, DEFAULT_BUILDER_HELP_CONTENTS_URL);
            setProperty (PROPERTY_BUILDER_HELP_TUTORIAL_URL, DEFAULT_BUILDER_HELP_TUTORIAL_URL);
            setProperty (PROPERTY_BUILDER_HELP_INDEX_URL, DEFAULT_BUILDER_HELP_INDEX_URL);
            setProperty (PROPERTY_BUILDER_SPLASH_SCREEN_ICON, DEFAULT_BUILDER_SPLASH_SCREEN_ICON);
            setProperty (PROPERTY_BUILDER_ABOUT_BOX_ICON, DEFAULT_BUILDER_ABOUT_BOX_ICON);
            setProperty (PROPERTY_BUILDER_REPOSITORY_ICON, DEFAULT_REPOSITORY_ICON);
            setProperty (PROPERTY_BUILDER_REPOSITORY_FOLDER_ICON, DEFAULT_REPOSITORY_FOLDER_ICON);
            setProperty (PROPERTY_BUILDER_ADDL_HELP_MENU_ITEMS, DEFAULT_BUILDER_ADDITIONAL_HELP_MENU_ITEMS);
            setProperty (PROPERTY_BUILDER_SHOW_WHATS_NEW, DEFAULT_BUILDER_SHOW_WHATS_NEW);
            setProperty (PROPERTY_BUILDER_SHOW_RELEASE_NOTES, DEFAULT_BUILDER_SHOW_RELEASE_NOTES);

            setProperty (PROPERTY_ENGINE_PRODUCT_NAME, DEFAULT_ENGINE_PRODUCT_NAME);
            setProperty (PROPERTY_ENGINE_PRODUCT_SHORT_NAME, DEFAULT_ENGINE_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_INNOVATOR_PRODUCT_NAME, DEFAULT_INNOVATOR_PRODUCT_NAME);
            setProperty (PROPERTY_INNOVATOR_PRODUCT_SHORT_NAME, DEFAULT_INNOVATOR_PRODUCT_SHORT_NAME);
            setProperty (PROPERTY_INNOVATOR_HELP_CONTENTS_URL, DEFAULT_INNOVATOR_HELP_CONTENTS_URL);
            setProperty (PROPERTY_INNOVATOR_QUICK_REFERENCE_URL, DEFAULT_INNOVATOR_QUICK_REFERENCE_URL);
            setProperty (PROPERTY_INNOVATOR_HELP_INDEX_URL, DEFAULT_INNOVATOR_HELP_INDEX_URL);

            setProperty (PROPERTY_WORKBENCH_PRODUCT_NAME, DEFAULT_WORKBENCH_PRODUCT_NAME);
            setProperty (PROPERTY_WORKBENCH_PRODUCT_SHORT_NAME, DEFAULT_WORKBENCH_PRODUCT_SHORT_NAME);
            // The value stored here is whatever the static block left in the field, so it already
            // reflects whether .NET support was enabled when the class was loaded.
            setProperty (PROPERTY_WORKBENCH_REPOSITORIES, DEFAULT_WORKBENCH_REPOSITORIES);

            setProperty (PROPERTY_SERVER_PRODUCT_NAME, DEFAULT_SERVER_PRODUCT_NAME);
            setProperty (PROPERTY_SERVER_PRODUCT_SHORT_NAME, DEFAULT_SERVER_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_RMA_PRODUCT_NAME, DEFAULT_RMA_PRODUCT_NAME);
            setProperty (PROPERTY_RMA_PRODUCT_SHORT_NAME, DEFAULT_RMA_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_DEVELOPMENT_PRODUCT_NAME, DEFAULT_DEVELOPMENT_PRODUCT_NAME);
            setProperty (PROPERTY_DEVELOPMENT_PRODUCT_SHORT_NAME, DEFAULT_DEVELOPMENT_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_DEPLOYMENT_PRODUCT_NAME, DEFAULT_DEPLOYMENT_PRODUCT_NAME);
            setProperty (PROPERTY_DEPLOYMENT_PRODUCT_SHORT_NAME, DEFAULT_DEPLOYMENT_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_DOTNET_DEVELOPMENT_PRODUCT_NAME, DEFAULT_DOTNET_DEVELOPMENT_PRODUCT_NAME);
            setProperty (PROPERTY_DOTNET_DEVELOPMENT_PRODUCT_SHORT_NAME, DEFAULT_DOTNET_DEVELOPMENT_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_DOTNET_DEPLOYMENT_PRODUCT_NAME, DEFAULT_DOTNET_DEPLOYMENT_PRODUCT_NAME);
            setProperty (PROPERTY_DOTNET_DEPLOYMENT_PRODUCT_SHORT_NAME, DEFAULT_DOTNET_DEPLOYMENT_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_MBPA_DEVELOPMENT_PRODUCT_NAME, DEFAULT_MBPA_DEVELOPMENT_PRODUCT_NAME);
            setProperty (PROPERTY_MBPA_DEVELOPMENT_PRODUCT_SHORT_NAME, DEFAULT_MBPA_DEVELOPMENT_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_MBPA_DEPLOYMENT_PRODUCT_NAME, DEFAULT_MBPA_DEPLOYMENT_PRODUCT_NAME);
            setProperty (PROPERTY_MBPA_DEPLOYMENT_PRODUCT_SHORT_NAME, DEFAULT_MBPA_DEPLOYMENT_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_TUTORIALS_PRODUCT_NAME, DEFAULT_TUTORIALS_PRODUCT_NAME);
            setProperty (PROPERTY_TUTORIALS_PRODUCT_SHORT_NAME, DEFAULT_TUTORIALS_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_XMFI_PRODUCT_NAME, DEFAULT_XMFI_PRODUCT_NAME);
            setProperty (PROPERTY_XMFI_PRODUCT_SHORT_NAME, DEFAULT_XMFI_PRODUCT_SHORT_NAME);

            setProperty (PROPERTY_MB4DT_PRODUCT_NAME, DEFAULT_MODEL_BUILDER_FOR_DECISION_TREES_PRODUCT_NAME);
            setProperty (PROPERTY_MB4DT_PRODUCT_SHORT_NAME, DEFAULT_MODEL_BUILDER_FOR_DECISION_TREES_PRODUCT_SHORT_NAME);

            // When you add a new branding key, you need three things: a PROPERTY constant, a
            // DEFAULT constant, and a line in this method.
            setProperty (PROPERTY_BLAZE_VERSIONING_FEATURE_NAME, DEFAULT_BLAZE_VERSIONING_FEATURE_NAME);
        } catch (Exception exception) {
            // A failure is only printed to standard output and never rethrown, so callers cannot
            // tell that the defaults were loaded only in part.
            System.out.println (NdStrings.formatWithArg("ErrorLoadingDefaults", exception)); //NOI18N
        }
    }

    // This method is used for adding class initializers to resolve class names.
    static Class class$(String className) {
        try {
            // This looks the class up by name through the caller's class loader and initializes it
            // if it is not already initialized.
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // A missing class is turned into an Error, so the constructor cannot catch it as a
            // checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }

    }

    /**
     * This field starts as null and is filled in on first construction. Two threads racing here
     * may both look up the class, but both store the same Class object.
     */
    static Class class$com$quarilix$util$NdOEMBrandingProperties;
}
