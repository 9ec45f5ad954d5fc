/*
 * Maps a product name to its license key string through `NdLicenseKeyStrings.getStringOrDefault`.
 * Each recognised name uses itself as the lookup key and passes a per-product fallback of the name
 * followed by " N/A". Matching is exact and case-sensitive. A null argument throws on the first
 * `equals`. Any other name gets a localized message from `NdStrings` rather than null or an
 * exception.
 */
package com.quarilix.util;

public class ProductLicenses
  {
  /**
   * Generic marker text. Each per-product constant below is a product name followed by this same "
   * N/A" suffix.
   */
  public static final String NOT_AVAILABLE = "N/A";
  /**
   * Passed as the default argument, so a listed product with no stored key is reported as its own
   * name plus " N/A".
   */
  public static final String ADVISOR_NA = "NdAdvisor N/A";
  public static final String PRESENTER_NA = "NdPresenter N/A";
  public static final String ADVISOR_SERVER_NA = "NdAdvisorServer N/A";
  public static final String EXPERT_NA = "NdExpert N/A";
  public static final String INNOVATOR_NA = "NdInnovator N/A";
  public static final String ACCESSOR_NA = "NdAccessor N/A";
  public static final String DECISION_GRAPH_NA = "NdDecisionGraph N/A";
  public static final String TESTER_NA = "NdTester N/A";
  public static final String MBPA_DEVELOPMENT_NA = "NdMBPADevelopment N/A";
  public static final String MBPA_DEPLOYMENT_NA = "NdMBPADeployment N/A";
  public static final String DEVELOPMENT_NA = "NdDevelopment N/A";
  public static final String DEPLOYMENT_NA = "NdDeployment N/A";
  public static final String DECISION_SIMULATOR_NA = "NdDecisionSimulator N/A";
  public static final String DOTNET_DEVELOPMENT_NA = "NdDotNETDevelopment N/A";
  public static final String DOTNET_DEPLOYMENT_NA = "NdDotNETDeployment N/A";
  public static final String XMFI_NA = "NdXMFI N/A";

  /**
   * Adding a product takes both a constant and a branch here. The branch's lookup key must equal
   * the product string, because the caller's argument and the stored key are the same text.
   */
  public static final String licenseKeyFor(String product)
    {
    // Branches are tested in order, but the names are distinct, so order does not change any
    // result.
    if (product.equals("NdAdvisor"))
      return NdLicenseKeyStrings.getStringOrDefault("NdAdvisor", ADVISOR_NA);
    else if (product.equals("NdPresenter"))
      return NdLicenseKeyStrings.getStringOrDefault("NdPresenter", PRESENTER_NA);
    else if (product.equals("NdAdvisorServer"))
      return NdLicenseKeyStrings.getStringOrDefault("NdAdvisorServer", ADVISOR_SERVER_NA);
    else if (product.equals("NdExpert"))
      return NdLicenseKeyStrings.getStringOrDefault("NdExpert", EXPERT_NA);
    else if (product.equals("NdInnovator"))
      return NdLicenseKeyStrings.getStringOrDefault("NdInnovator", INNOVATOR_NA);
    else if (product.equals("NdAccessor"))
      return NdLicenseKeyStrings.getStringOrDefault("NdAccessor", ACCESSOR_NA);
    else if (product.equals("NdDecisionGraph"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDecisionGraph", DECISION_GRAPH_NA);
    else if (product.equals("NdTester"))
      return NdLicenseKeyStrings.getStringOrDefault("NdTester", TESTER_NA);
    else if (product.equals("NdMBPADevelopment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdMBPADevelopment", MBPA_DEVELOPMENT_NA);
    else if (product.equals("NdMBPADeployment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdMBPADeployment", MBPA_DEPLOYMENT_NA);
    else if (product.equals("NdDevelopment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDevelopment", DEVELOPMENT_NA);
    else if (product.equals("NdDeployment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDeployment", DEPLOYMENT_NA);
    else if (product.equals("NdDotNETDevelopment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDotNETDevelopment", DOTNET_DEVELOPMENT_NA);
    else if (product.equals("NdDecisionSimulator"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDecisionSimulator", DECISION_SIMULATOR_NA);
    else if (product.equals("NdDotNETDeployment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDotNETDeployment", DOTNET_DEPLOYMENT_NA);
    else if (product.equals("NdXMFI"))
      return NdLicenseKeyStrings.getStringOrDefault("NdXMFI", XMFI_NA);
    else
      return NdStrings.getString("NoSuchProduct");
    }
  }
