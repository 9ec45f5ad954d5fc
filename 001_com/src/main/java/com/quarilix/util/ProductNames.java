/*
 * Maps a product code to its license string by looking it up in NdLicenseKeyStrings under that
 * same code, with a default built from the code plus " N/A" as the fallback. Codes that match no
 * branch get the localized "NoSuchProduct" text from NdStrings instead. The constants serve only
 * as those fallbacks and the class holds no state.
 */
package com.quarilix.util;

public class ProductNames
{
  /**
   * Every default below is a constant expression built on this suffix, so code compiled against
   * these fields holds copies of the values and must be recompiled after a change here.
   */
  public static final String NOT_AVAILABLE = "N/A";
  /**
   * Each default is the product code, one space, then NOT_AVAILABLE, e.g. "NdAdvisor N/A"; keep
   * the prefix spelled the same as the code tested in getProductLicense.
   */
  public static final String ADVISOR_DEFAULT = "NdAdvisor " + NOT_AVAILABLE;
  public static final String PRESENTER_DEFAULT = "NdPresenter " + NOT_AVAILABLE;
  public static final String ADVISOR_SERVER_DEFAULT = "NdAdvisorServer " + NOT_AVAILABLE;
  public static final String EXPERT_DEFAULT = "NdExpert " + NOT_AVAILABLE;
  public static final String INNOVATOR_DEFAULT = "NdInnovator " + NOT_AVAILABLE;
  public static final String ACCESSOR_DEFAULT = "NdAccessor " + NOT_AVAILABLE;
  public static final String DECISION_GRAPH_DEFAULT = "NdDecisionGraph " + NOT_AVAILABLE;
  public static final String TESTER_DEFAULT = "NdTester " + NOT_AVAILABLE;
  public static final String MBPA_DEVELOPMENT_DEFAULT = "NdMBPADevelopment " + NOT_AVAILABLE;
  public static final String MBPA_DEPLOYMENT_DEFAULT = "NdMBPADeployment " + NOT_AVAILABLE;
  public static final String DEVELOPMENT_DEFAULT = "NdDevelopment " + NOT_AVAILABLE;
  public static final String DEPLOYMENT_DEFAULT = "NdDeployment " + NOT_AVAILABLE;
  public static final String DECISION_SIMULATOR_DEFAULT = "NdDecisionSimulator " + NOT_AVAILABLE;
  public static final String DOTNET_DEVELOPMENT_DEFAULT = "NdDotNETDevelopment " + NOT_AVAILABLE;
  public static final String DOTNET_DEPLOYMENT_DEFAULT = "NdDotNETDeployment " + NOT_AVAILABLE;
  public static final String XMFI_DEFAULT = "NdXMFI " + NOT_AVAILABLE;
  public static final String PMML_EXECUTOR_DEFAULT = "NdPmmlExecutor " + NOT_AVAILABLE;

  /**
   * Matching uses String.equals, so it is exact and case-sensitive: "ndadvisor" falls through to
   * NoSuchProduct, and a null code throws NullPointerException at the first comparison. The
   * branches test distinct literals, so their order does not change the result.
   */
  public static final String getProductLicense(String productCode)
  {
    // Each branch passes the matched code itself as the lookup key; adding a product needs a new
    // default constant and a new branch here, with the code spelled the same in both.
    if (productCode.equals("NdAdvisor"))
      return NdLicenseKeyStrings.getStringOrDefault("NdAdvisor", ADVISOR_DEFAULT);
    else if (productCode.equals("NdPresenter"))
      return NdLicenseKeyStrings.getStringOrDefault("NdPresenter", PRESENTER_DEFAULT);
    else if (productCode.equals("NdAdvisorServer"))
      return NdLicenseKeyStrings.getStringOrDefault("NdAdvisorServer", ADVISOR_SERVER_DEFAULT);
    else if (productCode.equals("NdExpert"))
      return NdLicenseKeyStrings.getStringOrDefault("NdExpert", EXPERT_DEFAULT);
    else if (productCode.equals("NdInnovator"))
      return NdLicenseKeyStrings.getStringOrDefault("NdInnovator", INNOVATOR_DEFAULT);
    else if (productCode.equals("NdAccessor"))
      return NdLicenseKeyStrings.getStringOrDefault("NdAccessor", ACCESSOR_DEFAULT);
    else if (productCode.equals("NdDecisionGraph"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDecisionGraph", DECISION_GRAPH_DEFAULT);
    else if (productCode.equals("NdTester"))
      return NdLicenseKeyStrings.getStringOrDefault("NdTester", TESTER_DEFAULT);
    else if (productCode.equals("NdMBPADevelopment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdMBPADevelopment", MBPA_DEVELOPMENT_DEFAULT);
    else if (productCode.equals("NdMBPADeployment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdMBPADeployment", MBPA_DEPLOYMENT_DEFAULT);
    else if (productCode.equals("NdDevelopment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDevelopment", DEVELOPMENT_DEFAULT);
    else if (productCode.equals("NdDeployment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDeployment", DEPLOYMENT_DEFAULT);
    else if (productCode.equals("NdDotNETDevelopment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDotNETDevelopment", DOTNET_DEVELOPMENT_DEFAULT);
    else if (productCode.equals("NdDecisionSimulator"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDecisionSimulator", DECISION_SIMULATOR_DEFAULT);
    else if (productCode.equals("NdDotNETDeployment"))
      return NdLicenseKeyStrings.getStringOrDefault("NdDotNETDeployment", DOTNET_DEPLOYMENT_DEFAULT);
    else if (productCode.equals("NdXMFI"))
      return NdLicenseKeyStrings.getStringOrDefault("NdXMFI", XMFI_DEFAULT);
    else if (productCode.equals("NdPmmlExecutor"))
      return NdLicenseKeyStrings.getStringOrDefault("NdPmmlExecutor", PMML_EXECUTOR_DEFAULT);
    else
      return NdStrings.getString("NoSuchProduct");
  }
}
