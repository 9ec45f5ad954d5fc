package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

/*
 * OEM Branding Properties class for tuning OEM branding-related behaviors of the product.
 */
public class NdOEMBrandingProperties extends NdProperties {

	/**
	 * The resource path of this properties file for OEM brand specific overrides of properties.
	 */
	private static final String OEM_RESOURCE_PATH = "/advisor_oem";

	/**
	 * The property for the company name.
	 */
	public static final String PROPERTY_COMPANY_NAME = "oembranding.companyName";

	/**
	 * The property for the short company name.
	 */
	public static final String PROPERTY_COMPANY_SHORT_NAME = "oembranding.companyShortName";

	/**
	 * The property for the company logo icon.
	 */
	public static final String PROPERTY_COMPANY_LOGO_ICON = "oembranding.companyLogoIcon";

	/**
	 * The property for the Advisor product name.
	 */
	public static final String PROPERTY_ADVISOR_PRODUCT_NAME = "oembranding.advisorProductName";

	/**
	 * The property for the Advisor product short name.
	 */
	public static final String PROPERTY_ADVISOR_PRODUCT_SHORT_NAME = "oembranding.advisorProductShortName";

	/**
	 * The property for the URL to display for SRL Examples.
	 * Default is "/doc/html/contents.html?context=Examples&topic=ExamplesOverview".
	 */
	public static final String PROPERTY_ADVISOR_EXAMPLES_URL = "oembranding.advisorExamplesURL";

	/**
	 * The property for the path to the Advisor API Reference.
	 * Default is "/doc/api/packages.html".
	 */
	public static final String PROPERTY_ADVISOR_API_REFERENCE_URL = "oembranding.advisorAPIReferenceURL";

	/**
	 * The property for the URL to display for the SRL Rule Syntax Reference Topic.
	 * Default is "/doc/html/contents.html?context=Reference&topic=syntax".
	 */
	public static final String PROPERTY_SRL_SYNTAX_REFERENCE_URL = "oembranding.SRLRuleSyntaxReferenceURL";

	/**
	 * The property for the standard edition name.
	 */
	public static final String PROPERTY_STANDARD_EDITION_NAME = "oembranding.standardEditionName";

	/**
	 * The property for the enterprise edition name.
	 */
	public static final String PROPERTY_ENTERPRISE_EDITION_NAME = "oembranding.enterpriseEditionName";

	/**
	 * The property for the enterprise edition short name.
	 */
	public static final String PROPERTY_ENTERPRISE_EDITION_SHORT_NAME = "oembranding.enterpriseEditionShortName";

	/**
	 * The property for the generic name of this product.
	 */
	public static final String PROPERTY_COMMON_PRODUCT_NAME = "oembranding.commonProductName";

	/**
	 * The property for the SmartForm product name.
	 */
	public static final String PROPERTY_SMARTFORM_PRODUCT_NAME = "oembranding.SmartFormProductName";

	/**
	 * The property for the SmartForm product short name.
	 */
	public static final String PROPERTY_SMARTFORM_PRODUCT_SHORT_NAME = "oembranding.SmartFormProductShortName";

	/**
	 * The property for the DecisionSimulator product name.
	 */
	public static final String PROPERTY_DECISION_SIMULATOR_PRODUCT_NAME = "oembranding.DecisionSimulatorProductName";

	/**
	 * The property for the DecisionSimulator product short name.
	 */
	public static final String PROPERTY_DECISION_SIMULATOR_PRODUCT_SHORT_NAME = "oembranding.DecisionSimulatorProductShortName";

	/**
	 * The property for the PMMLExecutor product name.
	 */
	public static final String PROPERTY_PMML_EXECUTOR_PRODUCT_NAME = "oembranding.PMMLExecutorProductName";

	/**
	 * The property for the PMMLExecutor product short name.
	 */
	public static final String PROPERTY_PMML_EXECUTOR_PRODUCT_SHORT_NAME = "oembranding.PMMLExecutorProductShortName";

	/**
	 * The property for the Builder product name.
	 */
	public static final String PROPERTY_BUILDER_PRODUCT_NAME = "oembranding.builderProductName";

	/**
	 * The property for the Builder product short name.
	 */
	public static final String PROPERTY_BUILDER_PRODUCT_SHORT_NAME = "oembranding.builderProductShortName";

	/**
	 * The property for the Builder application icon.
	 */
	public static final String PROPERTY_BUILDER_APPLICATION_ICON = "oembranding.builderApplicationIcon";

	/**
	 * The property for the Remote Debugger icon.
	 */
	public static final String PROPERTY_BUILDER_REMOTE_DEBUGGER_ICON = "oembranding.builderRemoteDebuggerIcon";

	/**
	 * The property for the path to the Builder help Contents page.
	 */
	public static final String PROPERTY_BUILDER_HELP_CONTENTS_URL = "oembranding.builderHelpContentsURL";

	/**
	 * The property for the path to the Builder Tutorial page.
	 */
	public static final String PROPERTY_BUILDER_HELP_TUTORIAL_URL = "oembranding.builderHelpTutorialURL";

	/**
	 * The property for the path to the Builder help Index page.
	 */
	public static final String PROPERTY_BUILDER_HELP_INDEX_URL = "oembranding.builderHelpIndexURL";

	/**
	 * The Enterprise Edition Highlights URL.
	 */
	public static final String PROPERTY_ENTERPRISE_EDITION_HIGHLIGHTS_URL = "oembranding.enterpriseEditionHighlightsURL";

	/**
	 * The property for the Builder splash screen icon.
	 */
	public static final String PROPERTY_BUILDER_SPLASH_SCREEN_ICON = "oembranding.builderSplashScreenIcon";

	/**
	 * The property for the Builder About box icon.
	 */
	public static final String PROPERTY_BUILDER_ABOUT_BOX_ICON = "oembranding.builderAboutBoxIcon";

	/**
	 * The icon for a repository.
	 */
	public static final String PROPERTY_BUILDER_REPOSITORY_ICON = "oembranding.repositoryIcon";

	/**
	 * The icon for a repository folder.
	 */
	public static final String PROPERTY_BUILDER_REPOSITORY_FOLDER_ICON = "oembranding.repositoryFolderIcon";

	/**
	 * Additional help menu items for the Builder.
	 */
	public static final String PROPERTY_BUILDER_ADDL_HELP_MENU_ITEMS = "oembranding.builderAdditionalHelpMenuItems";

	/**
	 * Whether to show the "What's New" option in the Help Menu.
	 */
	public static final String PROPERTY_BUILDER_SHOW_WHATS_NEW = "oembranding.builderShowWhatsNew";

	/**
	 * Whether to show the "Release Notes" option in the Help Menu.
	 */
	public static final String PROPERTY_BUILDER_SHOW_RELEASE_NOTES = "oembranding.builderShowReleaseNotes";

	/**
	 * The property for the Engine product name.
	 */
	public static final String PROPERTY_ENGINE_PRODUCT_NAME = "oembranding.engineProductName";

	/**
	 * The property for the Engine product short name.
	 */
	public static final String PROPERTY_ENGINE_PRODUCT_SHORT_NAME = "oembranding.engineProductShortName";

	/**
	 * The property for the Innovator product name.
	 */
	public static final String PROPERTY_INNOVATOR_PRODUCT_NAME = "oembranding.innovatorProductName";

	/**
	 * The property for the Innovator product short name.
	 */
	public static final String PROPERTY_INNOVATOR_PRODUCT_SHORT_NAME = "oembranding.innovatorProductShortName";

	/**
	 * The property for the path to the Innovator Help Contents page.
	 */
	public static final String PROPERTY_INNOVATOR_HELP_CONTENTS_URL = "oembranding.innovatorHelpContentsURL";

	/**
	 * The property for the path to the Innovator Quick Reference page.
	 */
	public static final String PROPERTY_INNOVATOR_QUICK_REFERENCE_URL = "oembranding.innovatorQuickReferenceURL";

	/**
	 * The property for the path to the Innovator Help Index page.
	 */
	public static final String PROPERTY_INNOVATOR_HELP_INDEX_URL = "oembranding.innovatorHelpIndexURL";

	/**
	 * The property for the Workbench product name.
	 */
	public static final String PROPERTY_WORKBENCH_PRODUCT_NAME = "oembranding.workbenchProductName";

	/**
	 * The property for the Workbench product short name.
	 */
	public static final String PROPERTY_WORKBENCH_PRODUCT_SHORT_NAME = "oembranding.workbenchProductShortName";

	/**
	 * The class names of the NdRepository implementations to use in the Workbench application.
	 */
	public static final String PROPERTY_WORKBENCH_REPOSITORIES = "oembranding.workbenchRepositories";

	/**
	 * The property for the Server product name.
	 */
	public static final String PROPERTY_SERVER_PRODUCT_NAME = "oembranding.serverProductName";

	/**
	 * The property for the Server product short name.
	 */
	public static final String PROPERTY_SERVER_PRODUCT_SHORT_NAME = "oembranding.serverProductShortName";

	/**
	 * The property for the Rule Management product name.
	 */
	public static final String PROPERTY_RMA_PRODUCT_NAME = "oembranding.rmaProductName";

	/**
	 * The property for the Rule Management product short name.
	 */
	public static final String PROPERTY_RMA_PRODUCT_SHORT_NAME = "oembranding.rmaProductShortName";

	/**
	 * The property for the Developer product name.
	 */
	public static final String PROPERTY_DEVELOPMENT_PRODUCT_NAME = "oembranding.developmentProductName";

	/**
	 * The property for the Developer product short name.
	 */
	public static final String PROPERTY_DEVELOPMENT_PRODUCT_SHORT_NAME = "oembranding.developmentProductShortName";

	/**
	 * The property for the Deployer product name.
	 */
	public static final String PROPERTY_DEPLOYMENT_PRODUCT_NAME = "oembranding.deploymentProductName";

	/**
	 * The property for the Deployer product short name.
	 */
	public static final String PROPERTY_DEPLOYMENT_PRODUCT_SHORT_NAME = "oembranding.deploymentProductShortName";

	/**
	 * The property for the Developer for .NET product name.
	 */
	public static final String PROPERTY_DOTNET_DEVELOPMENT_PRODUCT_NAME = "oembranding.dotNETDevelopmentProductName";

	/**
	 * The property for the Developer for .NET product short name.
	 */
	public static final String PROPERTY_DOTNET_DEVELOPMENT_PRODUCT_SHORT_NAME = "oembranding.dotNETDevelopmentProductShortName";

	/**
	 * The property for the Deployer for .NET product name.
	 */
	public static final String PROPERTY_DOTNET_DEPLOYMENT_PRODUCT_NAME = "oembranding.dotNETDeploymentProductName";

	/**
	 * The property for the Deployer for .NET product short name.
	 */
	public static final String PROPERTY_DOTNET_DEPLOYMENT_PRODUCT_SHORT_NAME = "oembranding.dotNETDeploymentProductShortName";

	/**
	 * The property for the XMFI product name.
	 */
	public static final String PROPERTY_XMFI_PRODUCT_NAME = "oembranding.xmfiProductName";

	/**
	 * The property for the XMFI product short name.
	 */
	public static final String PROPERTY_XMFI_PRODUCT_SHORT_NAME = "oembranding.xmfiProductShortName";

	/**
	 * The property for the Model Builder for Decision Trees product name.
	 */
	public static final String PROPERTY_MB4DT_PRODUCT_NAME = "oembranding.ModelBuilderForDecisionTreesProductName";

	/**
	 * The property for the Model Builder for Decision Trees product short name.
	 */
	public static final String PROPERTY_MB4DT_PRODUCT_SHORT_NAME = "oembranding.ModelBuilderForDecisionTreesProductShortName";

	/**
	 * The property for the MBPA Development product name.
	 */
	public static final String PROPERTY_MBPA_DEVELOPMENT_PRODUCT_NAME = "oembranding.MBPADevelopmentProductName";

	/**
	 * The property for the MBPA Development product short name.
	 */
	public static final String PROPERTY_MBPA_DEVELOPMENT_PRODUCT_SHORT_NAME = "oembranding.MBPADevelopmentProductShortName";

	/**
	 * The property for the MBPA Deployment product name.
	 */
	public static final String PROPERTY_MBPA_DEPLOYMENT_PRODUCT_NAME = "oembranding.MBPADeploymentProductName";

	/**
	 * The property for the MBPA Deployment product short name.
	 */
	public static final String PROPERTY_MBPA_DEPLOYMENT_PRODUCT_SHORT_NAME = "oembranding.MBPADeploymentProductShortName";

	/**
	 * The property for the Tutorials product name.
	 */
	public static final String PROPERTY_TUTORIALS_PRODUCT_NAME = "oembranding.TutorialsProductName";

	/**
	 * The property for the Tutorials product short name.
	 */
	public static final String PROPERTY_TUTORIALS_PRODUCT_SHORT_NAME = "oembranding.TutorialsProductShortName";

	/**
	 * The property for the versioning feature name.
	 */
	public static final String PROPERTY_BLAZE_VERSIONING_FEATURE_NAME = "oembranding.blazeVersioningFeatureName";

	/**
	 * The company name that is displayed to customers.
	 */
	private static final String DEFAULT_COMPANY_NAME = NdStrings.getString("DefaultCompanyName");

	/**
	 * The short company name.
	 */
	private static final String DEFAULT_COMPANY_SHORT_NAME = NdStrings.getString("DefaultCompanyShortName");

	/**
	 * The name of the company logo icon.
	 */
	private static final String DEFAULT_COMPANY_LOGO_ICON = "Blaze25.gif";

	/**
	 * The name of the Advisor product.
	 */
	private static final String DEFAULT_ADVISOR_PRODUCT_NAME = NdStrings.getString("DefaultAdvisorProductName");

	/**
	 * The short name of the Advisor product.
	 */
	private static final String DEFAULT_ADVISOR_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultAdvisorProductShortName");

	/**
	 * The standard edition name.
	 */
	private static final String DEFAULT_STANDARD_EDITION_NAME = NdStrings.getString("DefaultStandardEditionName");

	/**
	 * The enterprise edition name.
	 */
	private static final String DEFAULT_ENTERPRISE_EDITION_NAME = NdStrings.getString("DefaultEnterpriseEditionName");

	/**
	 * The enterprise edition short name.
	 */
	private static final String DEFAULT_ENTERPRISE_EDITION_SHORT_NAME = NdStrings.getString("DefaultEnterpriseEditionShortName");

	/**
	 * The Advisor Examples URL.
	 */
	private static final String DEFAULT_ADVISOR_EXAMPLES_URL = "/doc/html/contents.html?context=Examples&topic=ExamplesOverview";

	/**
	 * The Advisor API Reference URL.
	 */
	private static final String DEFAULT_ADVISOR_API_REFERENCE_URL = "/doc/api/packages.html";

	/**
	 * The URL to display for SRL Rule Syntax Reference Topic.
	 */
	private static final String DEFAULT_SRL_SYNTAX_REFERENCE_URL = "/doc/html/contents.html?context=Reference&topic=syntax";

	/**
	 * The generic name of this product.
	 */
	private static final String DEFAULT_COMMON_PRODUCT_NAME = NdStrings.getString("DefaultCommonProductName");

	/**
	 * The name of the SmartForm product.
	 */
	private static final String DEFAULT_SMARTFORM_PRODUCT_NAME = NdStrings.getString("DefaultSmartFormProductName");

	/**
	 * The short name of the SmartForm product.
	 */
	private static final String DEFAULT_SMARTFORM_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultSmartFormProductShortName");

	/**
	 * The name of the Decision Simulator product.
	 */
	private static final String DEFAULT_DECISION_SIMULATOR_PRODUCT_NAME = NdStrings.getString("DefaultDecisionSimulatorProductName");

	/**
	 * The short name of the Decision Simulator product.
	 */
	private static final String DEFAULT_DECISION_SIMULATOR_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultDecisionSimulatorProductShortName");

	/**
	 * The name of the PMML Executor product.
	 */
	private static final String DEFAULT_PMML_EXECUTOR_PRODUCT_NAME = NdStrings.getString("DefaultPMMLExecutorProductName");

	/**
	 * The short name of the PMML Executor product.
	 */
	private static final String DEFAULT_PMML_EXECUTOR_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultPMMLExecutorProductShortName");

	/**
	 * The name of the Builder product.
	 */
	private static final String DEFAULT_BUILDER_PRODUCT_NAME = NdStrings.getString("DefaultBuilderProductName");

	/**
	 * The short name of the Builder product.
	 */
	private static final String DEFAULT_BUILDER_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultBuilderProductShortName");

	/**
	 * The icon to be used for the Builder application.
	 */
	private static final String DEFAULT_BUILDER_APPLICATION_ICON = "Advisor.gif";

	/**
	 * The icon to be used for the Remote Debugger.
	 */
	private static final String DEFAULT_BUILDER_REMOTE_DEBUGGER_ICON = "AdvisorRemoteDebugger.gif";

	/**
	 * Default path to the Builder help Contents page.
	 */
	private static final String DEFAULT_BUILDER_HELP_CONTENTS_URL = "/doc/html/contents.html";

	/**
	 * Default path to the Builder Tutorial page.
	 */
	private static final String DEFAULT_BUILDER_HELP_TUTORIAL_URL = "/doc/html/contents.html?context=Tutorials&topic=MainTutorial";

	/**
	 * Default path to the Index page.
	 */
	private static final String DEFAULT_BUILDER_HELP_INDEX_URL = "";

	/**
	 * The Enterprise Edition Highlights URL.
	 */
	private static final String DEFAULT_ENTERPRISE_EDITION_HIGHLIGHTS_URL = "/doc/pdf/Enterprise Edition Highlights.pdf";

	/**
	 * The Builder splash screen icon.
	 */
	private static final String DEFAULT_BUILDER_SPLASH_SCREEN_ICON = "SplashADV.gif";

	/**
	 * The Builder About box icon.
	 */
	private static final String DEFAULT_BUILDER_ABOUT_BOX_ICON = "SplashADV.gif";

	/**
	 * The icon for a repository.
	 */
	private static final String DEFAULT_REPOSITORY_ICON = "Repository.gif";

	/**
	 * The icon for a repository folder.
	 */
	private static final String DEFAULT_REPOSITORY_FOLDER_ICON = "RepositoryFolder.gif";

	/**
	 * Additional help menu items for the Builder.
	 */
	private static final String DEFAULT_BUILDER_ADDL_HELP_MENU_ITEMS = NdStrings.getString("DefaultBuilderAdditionalMenuItems");

	/**
	 * Whether to show the "What's New" option in the Help Menu.
	 */
	private static final String DEFAULT_BUILDER_SHOW_WHATS_NEW = "true";

	/**
	 * Whether to show the "Release Notes" option in the Help Menu.
	 */
	private static final String DEFAULT_BUILDER_SHOW_RELEASE_NOTES = "true";

	/**
	 * The name of the Engine product.
	 */
	private static final String DEFAULT_ENGINE_PRODUCT_NAME = NdStrings.getString("DefaultEngineProductName");

	/**
	 * The short name of the Engine product.
	 */
	private static final String DEFAULT_ENGINE_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultEngineProductShortName");

	/**
	 * The name of the Innovator product.
	 */
	private static final String DEFAULT_INNOVATOR_PRODUCT_NAME = NdStrings.getString("DefaultInnovatorProductName");

	/**
	 * The short name of the Innovator product.
	 */
	private static final String DEFAULT_INNOVATOR_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultInnovatorProductShortName");

	/**
	 * Default path to the Innovator Contents Page.
	 */
	private static final String DEFAULT_INNOVATOR_HELP_CONTENTS_URL = "/doc/html/contents.html";

	/**
	 * Default path to the Innovator Quick Reference page.
	 */
	private static final String DEFAULT_INNOVATOR_QUICK_REFERENCE_URL = "";

	/**
	 * Default path to the Index page.
	 */
	private static final String DEFAULT_INNOVATOR_HELP_INDEX_URL = "";

	/**
	 * The Workbench product name.
	 */
	private static final String DEFAULT_WORKBENCH_PRODUCT_NAME = NdStrings.getString("DefaultWorkbenchProductName");

	/**
	 * The Workbench product short name.
	 */
	private static final String DEFAULT_WORKBENCH_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultWorkbenchProductShortName");

	/**
	 * The class names of the NdRepository implementations to use in the Workbench application.
	 */
	private static String WORKBENCH_REPOSITORIES = "com.quarilix.repository.file.NdFileRepository," +
	                                                  "com.quarilix.repository.file.NdFileRepositoryBVS," +
	                                                  "com.quarilix.repository.file.NdFileRepositoryCVS," +
	                                                  "com.quarilix.repository.jdbc.NdJdbcRepository";

	/**
	 * The name of the Server product.
	 */
	private static final String DEFAULT_SERVER_PRODUCT_NAME = NdStrings.getString("DefaultServerProductName");

	/**
	 * The short name of the Server product.
	 */
	private static final String DEFAULT_SERVER_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultServerProductShortName");

	/**
	 * The name of the Rule Management product.
	 */
	private static final String DEFAULT_RMA_PRODUCT_NAME = NdStrings.getString("DefaultRmaProductName");

	/**
	 * The short name of the Rule Management product.
	 */
	private static final String DEFAULT_RMA_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultRmaProductShortName");

	/**
	 * The name of the Developer product.
	 */
	private static final String DEFAULT_DEVELOPMENT_PRODUCT_NAME = NdStrings.getString("DefaultDevelopmentProductName");

	/**
	 * The short name of the Developer product.
	 */
	private static final String DEFAULT_DEVELOPMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultDevelopmentProductShortName");

	/**
	 * The name of the Deployer product.
	 */
	private static final String DEFAULT_DEPLOYMENT_PRODUCT_NAME = NdStrings.getString("DefaultDeploymentProductName");

	/**
	 * The short name of the Deployer product.
	 */
	private static final String DEFAULT_DEPLOYMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultDeploymentProductShortName");

	/**
	 * The name of the Developer for .NET product.
	 */
	private static final String DEFAULT_DOTNET_DEVELOPMENT_PRODUCT_NAME = NdStrings.getString("DefaultDotNETDevelopmentProductName");

	/**
	 * The short name of the Developer for .NET product.
	 */
	private static final String DEFAULT_DOTNET_DEVELOPMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultDotNETDevelopmentProductShortName");

	/**
	 * The name of the Deployer for .NET product.
	 */
	private static final String DEFAULT_DOTNET_DEPLOYMENT_PRODUCT_NAME = NdStrings.getString("DefaultDotNETDeploymentProductName");

	/**
	 * The short name of the Deployer for .NET product.
	 */
	private static final String DEFAULT_DOTNET_DEPLOYMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultDotNETDeploymentProductShortName");

	/**
	 * The name of the MBPA Development product.
	 */
	private static final String DEFAULT_MBPA_DEVELOPMENT_PRODUCT_NAME = NdStrings.getString("DefaultMBPADevelopmentProductName");

	/**
	 * The short name of the MBPA Development product.
	 */
	private static final String DEFAULT_MBPA_DEVELOPMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultMBPADevelopmentProductShortName");

	/**
	 * The name of the MBPA Deployment product.
	 */
	private static final String DEFAULT_MBPA_DEPLOYMENT_PRODUCT_NAME = NdStrings.getString("DefaultMBPADeploymentProductName");

	/**
	 * The short name of the MBPA Deployment product.
	 */
	private static final String DEFAULT_MBPA_DEPLOYMENT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultMBPADeploymentProductShortName");

	/**
	 * The name of the XMFI product.
	 */
	private static final String DEFAULT_XMFI_PRODUCT_NAME = NdStrings.getString("DefaultXMFIProductName");

	/**
	 * The short name of the XMFI product.
	 */
	private static final String DEFAULT_XMFI_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultXMFIProductShortName");

	/**
	 * The name of the Model Builder for Decision Trees product.
	 */
	private static final String DEFAULT_MB4DT_PRODUCT_NAME = NdStrings.getString("DefaultModelBuilderForDecisionTreesProductName");

	/**
	 * The short name of the Model Builder for Decision Trees product.
	 */
	private static final String DEFAULT_MB4DT_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultModelBuilderForDecisionTreesProductShortName");

	/**
	 * The name of the Tutorials product.
	 */
	private static final String DEFAULT_TUTORIALS_PRODUCT_NAME = NdStrings.getString("DefaultTutorialsProductName");

	/**
	 * The short name of the Tutorials product.
	 */
	private static final String DEFAULT_TUTORIALS_PRODUCT_SHORT_NAME = NdStrings.getString("DefaultTutorialsProductShortName");

	/**
	 * The name of the versioning feature.
	 */
	private static final String DEFAULT_BLAZE_VERSIONING_FEATURE_NAME = NdStrings.getString("DefaultBlazeVersioningFeatureName");

	/*
	 * Adds the JNDI LDAP repository to the workbench repositories unless .NET support is enabled.
	 */
	static {
		// This block must stay below the WORKBENCH_REPOSITORIES declaration, because static
		// initializers run in textual order; placed above it, the field initializer would
		// overwrite the appended entry. The check runs once, when the class is initialized, so the
		// list keeps the .NET setting of that moment and later changes to it are not seen.
		if (!NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
			// The leading comma joins the new entry to the comma-separated list; with .NET support
			// off the list grows from four class names to five, with the LDAP repository last.
			WORKBENCH_REPOSITORIES += ",com.quarilix.repository.jndi.NdJndiLdapRepository";
		}
	}

	/**
	 * Constructor.
	 */
	public NdOEMBrandingProperties() {
		// Class initialization, including the static block, completes before any constructor runs,
		// so all default constants are already set whenever loadDefaults runs for this instance.
		super(NdOEMBrandingProperties.class, OEM_RESOURCE_PATH);

	}

	/**
	 * Loads the default values for the properties. Override this method to start with different defaults.
	 */
	@Override
	public void loadDefaults() {
		// Values are written one by one in this order. If any setProperty call throws, control
		// jumps to the catch block, so every property after the failing one keeps whatever value
		// it had before this call.
		try {
			// Each DEFAULT_ value taken from NdStrings was read once when this class was
			// initialized; later changes to what NdStrings returns do not reach these defaults.
			setProperty(PROPERTY_COMPANY_NAME, DEFAULT_COMPANY_NAME);
			setProperty(PROPERTY_COMPANY_SHORT_NAME, DEFAULT_COMPANY_SHORT_NAME);
			setProperty(PROPERTY_COMPANY_LOGO_ICON, DEFAULT_COMPANY_LOGO_ICON);
			setProperty(PROPERTY_COMMON_PRODUCT_NAME, DEFAULT_COMMON_PRODUCT_NAME);
			// These three defaults point at the same contents.html page with different context and
			// topic query parameters; the javadocs on the property keys restate these values and
			// have to be kept in step with the constants.
			setProperty(PROPERTY_ADVISOR_EXAMPLES_URL, DEFAULT_ADVISOR_EXAMPLES_URL);
			setProperty(PROPERTY_ADVISOR_API_REFERENCE_URL, DEFAULT_ADVISOR_API_REFERENCE_URL);
			setProperty(PROPERTY_SRL_SYNTAX_REFERENCE_URL, DEFAULT_SRL_SYNTAX_REFERENCE_URL);
			setProperty(PROPERTY_ADVISOR_PRODUCT_NAME, DEFAULT_ADVISOR_PRODUCT_NAME);
			setProperty(PROPERTY_ADVISOR_PRODUCT_SHORT_NAME, DEFAULT_ADVISOR_PRODUCT_SHORT_NAME);
			setProperty(PROPERTY_STANDARD_EDITION_NAME, DEFAULT_STANDARD_EDITION_NAME);
			setProperty(PROPERTY_ENTERPRISE_EDITION_NAME, DEFAULT_ENTERPRISE_EDITION_NAME);
			setProperty(PROPERTY_ENTERPRISE_EDITION_SHORT_NAME, DEFAULT_ENTERPRISE_EDITION_SHORT_NAME);
			setProperty(PROPERTY_SMARTFORM_PRODUCT_NAME, DEFAULT_SMARTFORM_PRODUCT_NAME);
			setProperty(PROPERTY_SMARTFORM_PRODUCT_SHORT_NAME, DEFAULT_SMARTFORM_PRODUCT_SHORT_NAME);
			setProperty(PROPERTY_DECISION_SIMULATOR_PRODUCT_NAME, DEFAULT_DECISION_SIMULATOR_PRODUCT_NAME);
			setProperty(PROPERTY_DECISION_SIMULATOR_PRODUCT_SHORT_NAME, DEFAULT_DECISION_SIMULATOR_PRODUCT_SHORT_NAME);
			setProperty(PROPERTY_PMML_EXECUTOR_PRODUCT_NAME, DEFAULT_PMML_EXECUTOR_PRODUCT_NAME);
			setProperty(PROPERTY_PMML_EXECUTOR_PRODUCT_SHORT_NAME, DEFAULT_PMML_EXECUTOR_PRODUCT_SHORT_NAME);
			setProperty(PROPERTY_BUILDER_PRODUCT_NAME, DEFAULT_BUILDER_PRODUCT_NAME);
			setProperty(PROPERTY_BUILDER_PRODUCT_SHORT_NAME, DEFAULT_BUILDER_PRODUCT_SHORT_NAME);
			// Icon defaults are bare file names with no directory part.
			setProperty(PROPERTY_BUILDER_APPLICATION_ICON, DEFAULT_BUILDER_APPLICATION_ICON);
			setProperty(PROPERTY_BUILDER_REMOTE_DEBUGGER_ICON, DEFAULT_BUILDER_REMOTE_DEBUGGER_ICON);

			// The contents and tutorial defaults are paths under /doc/ rather than absolute URLs,
			// and the tutorial path carries context and topic query parameters.
			setProperty(PROPERTY_BUILDER_HELP_CONTENTS_URL, DEFAULT_BUILDER_HELP_CONTENTS_URL);
			setProperty(PROPERTY_BUILDER_HELP_TUTORIAL_URL, DEFAULT_BUILDER_HELP_TUTORIAL_URL);
			setProperty(PROPERTY_BUILDER_HELP_INDEX_URL, DEFAULT_BUILDER_HELP_INDEX_URL);

			// The default path contains spaces, which are not legal in a URI and need encoding if
			// the path is turned into one.
			setProperty(PROPERTY_ENTERPRISE_EDITION_HIGHLIGHTS_URL, DEFAULT_ENTERPRISE_EDITION_HIGHLIGHTS_URL);

			setProperty(PROPERTY_BUILDER_SPLASH_SCREEN_ICON, DEFAULT_BUILDER_SPLASH_SCREEN_ICON);
			// The splash screen and the About box share the same image by default; the separate
			// keys let an override change one without the other.
			setProperty(PROPERTY_BUILDER_ABOUT_BOX_ICON, DEFAULT_BUILDER_ABOUT_BOX_ICON);
			setProperty(PROPERTY_BUILDER_REPOSITORY_ICON, DEFAULT_REPOSITORY_ICON);
			setProperty(PROPERTY_BUILDER_REPOSITORY_FOLDER_ICON, DEFAULT_REPOSITORY_FOLDER_ICON);
			setProperty(PROPERTY_BUILDER_ADDL_HELP_MENU_ITEMS, DEFAULT_BUILDER_ADDL_HELP_MENU_ITEMS);
			// Both Help menu flags default to the string "true" rather than a Boolean, because
			// every value stored here is a String.
			setProperty(PROPERTY_BUILDER_SHOW_WHATS_NEW, DEFAULT_BUILDER_SHOW_WHATS_NEW);
			setProperty(PROPERTY_BUILDER_SHOW_RELEASE_NOTES, DEFAULT_BUILDER_SHOW_RELEASE_NOTES);

			setProperty(PROPERTY_ENGINE_PRODUCT_NAME, DEFAULT_ENGINE_PRODUCT_NAME);
			setProperty(PROPERTY_ENGINE_PRODUCT_SHORT_NAME, DEFAULT_ENGINE_PRODUCT_SHORT_NAME);

			setProperty(PROPERTY_INNOVATOR_PRODUCT_NAME, DEFAULT_INNOVATOR_PRODUCT_NAME);
			setProperty(PROPERTY_INNOVATOR_PRODUCT_SHORT_NAME, DEFAULT_INNOVATOR_PRODUCT_SHORT_NAME);
			// Only the Innovator contents page has a non-empty default; the quick reference and
			// index paths start out as empty strings.
			setProperty(PROPERTY_INNOVATOR_HELP_CONTENTS_URL, DEFAULT_INNOVATOR_HELP_CONTENTS_URL);
			setProperty(PROPERTY_INNOVATOR_QUICK_REFERENCE_URL, DEFAULT_INNOVATOR_QUICK_REFERENCE_URL);
			setProperty(PROPERTY_INNOVATOR_HELP_INDEX_URL, DEFAULT_INNOVATOR_HELP_INDEX_URL);

			setProperty(PROPERTY_WORKBENCH_PRODUCT_NAME, DEFAULT_WORKBENCH_PRODUCT_NAME);
			setProperty(PROPERTY_WORKBENCH_PRODUCT_SHORT_NAME, DEFAULT_WORKBENCH_PRODUCT_SHORT_NAME);
			// Unlike the other defaults this value comes from a non-final static field, so it
			// contains the LDAP entry only when the static block added it.
			setProperty(PROPERTY_WORKBENCH_REPOSITORIES, WORKBENCH_REPOSITORIES);

			setProperty(PROPERTY_SERVER_PRODUCT_NAME, DEFAULT_SERVER_PRODUCT_NAME);
			setProperty(PROPERTY_SERVER_PRODUCT_SHORT_NAME, DEFAULT_SERVER_PRODUCT_SHORT_NAME);

			setProperty(PROPERTY_RMA_PRODUCT_NAME, DEFAULT_RMA_PRODUCT_NAME);
			setProperty(PROPERTY_RMA_PRODUCT_SHORT_NAME, DEFAULT_RMA_PRODUCT_SHORT_NAME);

			setProperty(PROPERTY_DEVELOPMENT_PRODUCT_NAME, DEFAULT_DEVELOPMENT_PRODUCT_NAME);
			setProperty(PROPERTY_DEVELOPMENT_PRODUCT_SHORT_NAME, DEFAULT_DEVELOPMENT_PRODUCT_SHORT_NAME);
			setProperty(PROPERTY_DEPLOYMENT_PRODUCT_NAME, DEFAULT_DEPLOYMENT_PRODUCT_NAME);
			setProperty(PROPERTY_DEPLOYMENT_PRODUCT_SHORT_NAME, DEFAULT_DEPLOYMENT_PRODUCT_SHORT_NAME);

			setProperty(PROPERTY_DOTNET_DEVELOPMENT_PRODUCT_NAME, DEFAULT_DOTNET_DEVELOPMENT_PRODUCT_NAME);
			setProperty(PROPERTY_DOTNET_DEVELOPMENT_PRODUCT_SHORT_NAME, DEFAULT_DOTNET_DEVELOPMENT_PRODUCT_SHORT_NAME);
			setProperty(PROPERTY_DOTNET_DEPLOYMENT_PRODUCT_NAME, DEFAULT_DOTNET_DEPLOYMENT_PRODUCT_NAME);
			setProperty(PROPERTY_DOTNET_DEPLOYMENT_PRODUCT_SHORT_NAME, DEFAULT_DOTNET_DEPLOYMENT_PRODUCT_SHORT_NAME);

			setProperty(PROPERTY_MBPA_DEVELOPMENT_PRODUCT_NAME, DEFAULT_MBPA_DEVELOPMENT_PRODUCT_NAME);
			setProperty(PROPERTY_MBPA_DEVELOPMENT_PRODUCT_SHORT_NAME, DEFAULT_MBPA_DEVELOPMENT_PRODUCT_SHORT_NAME);
			setProperty(PROPERTY_MBPA_DEPLOYMENT_PRODUCT_NAME, DEFAULT_MBPA_DEPLOYMENT_PRODUCT_NAME);
			setProperty(PROPERTY_MBPA_DEPLOYMENT_PRODUCT_SHORT_NAME, DEFAULT_MBPA_DEPLOYMENT_PRODUCT_SHORT_NAME);

			setProperty(PROPERTY_TUTORIALS_PRODUCT_NAME, DEFAULT_TUTORIALS_PRODUCT_NAME);
			setProperty(PROPERTY_TUTORIALS_PRODUCT_SHORT_NAME, DEFAULT_TUTORIALS_PRODUCT_SHORT_NAME);

			setProperty(PROPERTY_XMFI_PRODUCT_NAME, DEFAULT_XMFI_PRODUCT_NAME);
			setProperty(PROPERTY_XMFI_PRODUCT_SHORT_NAME, DEFAULT_XMFI_PRODUCT_SHORT_NAME);

			setProperty(PROPERTY_MB4DT_PRODUCT_NAME, DEFAULT_MB4DT_PRODUCT_NAME);
			setProperty(PROPERTY_MB4DT_PRODUCT_SHORT_NAME, DEFAULT_MB4DT_PRODUCT_SHORT_NAME);

			setProperty(PROPERTY_BLAZE_VERSIONING_FEATURE_NAME, DEFAULT_BLAZE_VERSIONING_FEATURE_NAME);
		} catch (Exception e) {
			// The exception is only printed to standard output and not rethrown, so a caller
			// cannot tell that the defaults were only partly loaded.
			System.out.println(NdStrings.format1("ErrorLoadingDefaults", e));
		}
	}
}
