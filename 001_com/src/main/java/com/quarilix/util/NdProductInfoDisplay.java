/*
 * Prints product, component and module details to the console, reading each through an
 * NdProductInfo built from a product name and formatting every line with localized text from
 * NdStrings. main prints a header, walks the component and module name tables, then shows the
 * development and deployment products (the .NET variants when .NET support is enabled), the XMFI
 * product and the two MBPA products. Each entry is shown inside its own try block, so a missing
 * resource file prints a not-installed line and a runtime failure goes to standard error without
 * stopping the remaining entries. The instance methods map roles to fixed product names and test
 * whether a product's info can be built.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
 * NdProductInfoDisplay class provides methods to print product information.
 */
public class NdProductInfoDisplay {

	private final static String SEPARATOR_LINE =
		"==============================================================";

	public static void infoComponentDisplay(NdProductInfo productInfo) {

		System.out.println();
		System.out.println(
			NdStrings.format1(
				"NdCompPrintName",
				productInfo.getName()));
		System.out.println(
			NdStrings.format1(
				"NdProdPrintVersion",
				productInfo.getVersion()));
		System.out.println(
			NdStrings.format1(
				"NdProdPrintBuildNumber",
				productInfo.getBuildNumber()));
		System.out.println(
			NdStrings.format1(
				"NdProdPrintBuildDate",
				productInfo.getBuildDate()));
	}

	/**
	 * Prints the name and license key; the licensed version, CPU count and CPU category are
	 * printed only in the branch where no license key is found.
	 */
	public static void infoProductDisplayXMFI(NdProductInfo productInfo) {

		System.out.println();
		System.out.println(
			NdStrings.format1(
				"NdProdPrintName",
				productInfo.getName()));

		String licenseKey = productInfo.getLicenseKey();
		// The null-key branch below reads entries 8, 4 and 5 of this array directly, so it relies
		// on getLicenseRestriction returning an array of at least nine entries for a null key.
		Integer[] restrictions = productInfo.getLicenseRestriction(licenseKey);

		if (licenseKey == null) {
			System.out.println(
				NdStrings.format1(
					"NdProdPrintLicenseKey",
					(NdStrings.format1("LicenseNotFound", ""))));

			// Print the license information
			String licenseInfo = "";

			// Entry 8 picks the licensed version text: 0 to 4 select Version0 to Version4, and any
			// other value, such as 7, falls back to VersionUnknown.
			switch (restrictions[8]) {

				case 0 :
					licenseInfo = NdStrings.getString("Version0");
					break;

				case 1 :
					licenseInfo = NdStrings.getString("Version1");
					break;

				case 2 :
					licenseInfo = NdStrings.getString("Version2");
					break;

				case 3 :
					licenseInfo = NdStrings.getString("Version3");
					break;

				case 4 :
					licenseInfo = NdStrings.getString("Version4");
					break;

				default :
					licenseInfo = NdStrings.getString("VersionUnknown");
					break;
			}

			System.out.println(NdStrings.format1("NdLicensedVersion", licenseInfo));
			System.out.println(
				NdStrings.format1("NdLicensedCPU",restrictions[4]));


			// Entry 5 holds a CPU category code, turned into text by getCpuCategoryName.
			licenseInfo = getCpuCategoryName(restrictions[5]);

			System.out.println(NdStrings.format1("NdLicensedCPUCategory", licenseInfo));
		} else {
			System.out.println(NdStrings.format1("NdProdPrintLicenseKey", licenseKey));
		}
	}

	/**
	 * Same as infoProductDisplayXMFI except that no licensed version line is printed in the no-key
	 * branch.
	 */
	public static void infoProductDisplayMBPA(NdProductInfo productInfo) {

		String licenseInfo = "";

		System.out.println();
		System.out.println(NdStrings.format1("NdProdPrintName", productInfo.getName()));

		String licenseKey = productInfo.getLicenseKey();
		Integer[] restrictions = productInfo.getLicenseRestriction(licenseKey);

		if (licenseKey == null) {
			System.out.println(
				NdStrings.format1("NdProdPrintLicenseKey", NdStrings.format1("LicenseNotFound", "")));

			// Print the license information
			System.out.println(NdStrings.format1("NdLicensedCPU", restrictions[4]));

			licenseInfo = getCpuCategoryName(restrictions[5]);

			System.out.println(NdStrings.format1("NdLicensedCPUCategory", licenseInfo));
		} else {
			System.out.println(NdStrings.format1("NdProdPrintLicenseKey", licenseKey));
		}
	}

	/**
	 * nativeMode controls how much is shown: when true, only enabled flags are listed and the CPU
	 * lines are added; when false, disabled flags are listed too and CPU lines are left out.
	 */
	public static void infoProductDisplay(NdProductInfo productInfo,
										  boolean nativeMode) {

		System.out.println();
		System.out.println(NdStrings.format1("NdProdPrintName", productInfo.getName()));

		String licenseKey = productInfo.getLicenseKey();
		Integer[] restrictions = productInfo.getLicenseRestriction(licenseKey);

		// Print licensed parameters
		if (licenseKey == null) {
			System.out.println(
				NdStrings.format1(
					"NdProdPrintLicenseKey",
					(NdStrings.format1("LicenseNotFound", ""))));
		}  else {
			System.out.println(NdStrings.format1("NdProdPrintLicenseKey", licenseKey));

			// Unlike the XMFI and MBPA displays, this method checks the restriction array for null
			// before indexing it.
			if (restrictions != null) {

				// Flags at entries 6, 7, 9 and 10 count as set only when equal to 1; for example
				// entry 7 equal to 0 with nativeMode true prints no native mode line at all.
				if (restrictions[6].intValue() == 1) {
					System.out.println(NdStrings.format1("NdLicensedReadOnly", "true"));
				} else if (!nativeMode) {
					System.out.println(NdStrings.format1("NdLicensedReadOnly", "false"));
				}
				if (restrictions[7].intValue() == 1) {
					System.out.println(NdStrings.format1("NdLicensedNativeMode", "enabled"));
				} else if (!nativeMode) {
					System.out.println(NdStrings.format1("NdLicensedNativeMode", "disabled"));
				}
				if (restrictions[9].intValue() == 1) {
					System.out.println(NdStrings.format1("NdLicensedCobolMode", "enabled"));
				} else if (!nativeMode) {
					System.out.println(NdStrings.format1("NdLicensedCobolMode", "disabled"));
				}
				if (restrictions[10].intValue() == 1) {
					System.out.println(NdStrings.format1("NdLicensedSmartformMode", "enabled"));
				} else if (!nativeMode) {
					System.out.println(NdStrings.format1("NdLicensedSmartformMode", "disabled"));
				}
			}
		}

		// When the flag is set, print cpu and cpuCategory (N/A without restrictions)
		if (nativeMode) {
			// With no restriction array both CPU lines read N/A, so native mode always prints
			// exactly two CPU lines.
			if (restrictions != null) {
				System.out.println(NdStrings.format1("NdLicensedCPU", restrictions[4]));

				String licenseInfo = getCpuCategoryName(restrictions[5]);

				System.out.println(NdStrings.format1("NdLicensedCPUCategory", licenseInfo));
			} else {
				System.out.println(NdStrings.format1("NdLicensedCPU", "N/A"));
				System.out.println(NdStrings.format1("NdLicensedCPUCategory", "N/A"));
			}
		}

		if (restrictions != null) {

			// The switch has cases only for i from 1 to 4, so entries past index 4 are never
			// printed here, and a case is reached only when the array is longer than i; an array
			// of length 3 can print only the rules and ruleflow depth lines.
			for (int i=1; i < restrictions.length; i++) {
				switch (i) {

					case 1 :
						// Each limit is printed only when positive, so 0 or a negative value
						// suppresses its line.
						if (restrictions[0].intValue() > 0)
						System.out.println(NdStrings.format1("NdLicensedRules", restrictions[0]));
						break;

					case 2 :
						if (restrictions[2].intValue() > 0)
						System.out.println(NdStrings.format1(
												 "NdLicensedRuleflowDepth",
												 restrictions[2]));
						break;

					case 3 :
						if (restrictions[3].intValue() > 0)
						System.out.println(NdStrings.format1(
												 "NdLicensedRuleProperties",
												 restrictions[3]));
						break;

					case 4 :
						// Case 4 reads entry 1, so the entities limit is printed last even though
						// it sits second in the array.
						if (restrictions[1].intValue() > 0)
						System.out.println(NdStrings.format1("NdLicensedEntities", 	restrictions[1]));
						break;
				}
			}
		}
	}

	/**
	 * Uses module-specific keys for name and version but the product keys for build number and
	 * build date, and reads no restriction entries.
	 */
	public static void infoModuleDisplay(NdProductInfo productInfo) {

		System.out.println();
		System.out.println(NdStrings.format1("ModulePrintName", productInfo.getName()));
		System.out.println(NdStrings.format1("ModulePrintVersion",productInfo.getVersion()));
		System.out.println(
			NdStrings.format1("NdProdPrintBuildNumber", productInfo.getBuildNumber()));
		System.out.println(
			NdStrings.format1("NdProdPrintBuildDate", productInfo.getBuildDate()));

		// Print licensed parameters
		String licenseKey = productInfo.getLicenseKey();

		if (licenseKey != null) {
			System.out.println(NdStrings.format1("NdProdPrintLicenseKey", licenseKey));
		} else {
			System.out.println(
				NdStrings.format1(
					"NdProdPrintLicenseKey",
					(NdStrings.format1("LicenseNotFound", ""))));
		}
	}

	//******************************************************************
	// Private methods
	//******************************************************************

	private static String getCpuCategoryName(int	cpuCategory) {

		String licenseInfo = "";

		// Codes 1 to 9 map to CPUCategory1 to CPUCategory9; any other value, including 0 and
		// negatives, yields CPUCategory0.
		switch (cpuCategory) {

			case 1 :
				licenseInfo = NdStrings.getString("CPUCategory1");
				break;

			case 2 :
				licenseInfo = NdStrings.getString("CPUCategory2");
				break;

			case 3 :
				licenseInfo = NdStrings.getString("CPUCategory3");
				break;

			case 4 :
				licenseInfo = NdStrings.getString("CPUCategory4");
				break;

			case 5 :
				licenseInfo = NdStrings.getString("CPUCategory5");
				break;

			case 6 :
				licenseInfo = NdStrings.getString("CPUCategory6");
				break;

			case 7 :
				licenseInfo = NdStrings.getString("CPUCategory7");
				break;

			case 8 :
				licenseInfo = NdStrings.getString("CPUCategory8");
				break;

			case 9 :
				licenseInfo = NdStrings.getString("CPUCategory9");
				break;

			default :
				licenseInfo = NdStrings.getString("CPUCategory0");
				break;
		}

		return licenseInfo;
	}

	/**
	 * main displays these components in this order, one NdProductInfo each.
	 */
	private static String componentProductNames[] = {
		"NdAdvisorCommon",
		"NdAdvisor",
		"NdAdvisorServer",
		"NdInnovator",
		"NdAdvisorBuilder",
		"NdSmartForm"
	};

	/**
	 * main reads this table by position: 0 and 1 are development and deployment, 5 and 6 their
	 * .NET counterparts, 2 is XMFI, and 3 and 4 are the MBPA products, so reordering it changes
	 * what main shows.
	 */
	private static String productNames[] = {
		"NdDevelopment",
		"NdDeployment",
		"NdXMFI",
		"NdMBPADevelopment",
		"NdMBPADeployment",
		"NdDotNETDevelopment",
		"NdDotNETDeployment"
	};

	private static String moduleNames[] = {
		"NdDecisionSimulator",
		"NdPmmlExecutor"
	};

	public static void main(String args[]) {

		// print header
		System.out.println(SEPARATOR_LINE);
		System.out.println(NdStrings.getString("NdProdPrintTitle"));
		System.out.println(SEPARATOR_LINE);

		// components
		for (int i = 0; i < componentProductNames.length; i++){
			try {
				// A missing resource file raised while building the NdProductInfo is reported as
				// not installed, with the display name looked up through the static
				// NdProductInfo.getName.
				infoComponentDisplay(new NdProductInfo(componentProductNames[i]));
			} catch (NdStringsResourceFileNotFoundException e){
				System.out.println();
				System.out.println(
					NdStrings.format1(
						"ProductNotInstalled",
						NdProductInfo.getName(componentProductNames[i])));
			} catch (RuntimeException re) {
				System.err.println(NdWrappedExceptionSupport.toString(re));
			}
		}

		// modules
		for (int i = 0; i < moduleNames.length; i++){
			try {
				infoModuleDisplay(new NdProductInfo(moduleNames[i]));
			} catch (NdStringsResourceFileNotFoundException e){
				System.out.println();
				System.out.println(
					NdStrings.format1("ModuleNotInstalled", NdProductInfo.getName(moduleNames[i])));
			} catch (RuntimeException re) {
				System.err.println(NdWrappedExceptionSupport.toString(re));
			}
		}

		// products
		try {
			// Development is shown with nativeMode false, so disabled flags are printed and CPU
			// lines are not.
			if (NdDotNETLib.isDotNETSupportEnabled()) {
				infoProductDisplay(new NdProductInfo(productNames[5]), false);
			} else {
				infoProductDisplay(new NdProductInfo(productNames[0]), false);
			}

		} catch (NdStringsResourceFileNotFoundException e) {
			System.out.println();
			System.out.println(
				NdStrings.format1(
					"ProductNotInstalled",
					NdProductInfo.getName(productNames[0])));
		} catch (RuntimeException re) {
			System.err.println(NdWrappedExceptionSupport.toString(re));
		}

		try {
			if (NdDotNETLib.isDotNETSupportEnabled()) {
				// Deployment is shown with nativeMode true, so only enabled flags plus the CPU
				// lines are printed.
				infoProductDisplay(new NdProductInfo(productNames[6]), true);
			} else {
				infoProductDisplay(new NdProductInfo(productNames[1]), true);
			}

		} catch (NdStringsResourceFileNotFoundException e) {
			System.out.println();
			System.out.println(
				NdStrings.format1(
					"ProductNotInstalled",
					NdProductInfo.getName(productNames[1])));
		} catch (RuntimeException re) {
			System.err.println(NdWrappedExceptionSupport.toString(re));
		}


		try {
			// XMFI gets its own display method, which prints licensed details only when no license
			// key is found.
			infoProductDisplayXMFI(new NdProductInfo(productNames[2]));

		} catch (NdStringsResourceFileNotFoundException e) {
			System.out.println();
			System.out.println(
				NdStrings.format1(
					"ProductNotInstalled",
					NdProductInfo.getName(productNames[2])));
		} catch (RuntimeException re) {
			System.err.println(NdWrappedExceptionSupport.toString(re));
		}

		try {
			// Both MBPA products, indexes 3 and 4, share the same display method.
			infoProductDisplayMBPA(new NdProductInfo(productNames[3]));

		} catch (NdStringsResourceFileNotFoundException e) {
			System.out.println();
			System.out.println(
				NdStrings.format1(
					"ProductNotInstalled",
					NdProductInfo.getName(productNames[3])));
		} catch (RuntimeException re) {
			System.err.println(NdWrappedExceptionSupport.toString(re));
		}

		try {
			infoProductDisplayMBPA(new NdProductInfo(productNames[4]));

		} catch (NdStringsResourceFileNotFoundException e) {
			System.out.println();
			System.out.println(
				NdStrings.format1(
					"ProductNotInstalled",
					NdProductInfo.getName(productNames[4])));
		} catch (RuntimeException re) {
			System.err.println(NdWrappedExceptionSupport.toString(re));
		}
	}

	/**
	 * Makes the same .NET choice as main, returning the names held at productNames[5] or
	 * productNames[0].
	 */
	public String getAdvisorDevelopmentProductName() {

		if (NdDotNETLib.isDotNETSupportEnabled()) {
			return "NdDotNETDevelopment";
		} 
		
		return "NdDevelopment";
	}

	/**
	 * Mirrors the development choice, returning the names at productNames[6] or productNames[1].
	 */
	public String getAdvisorDeploymentProductName() {
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			return "NdDotNETDeployment";
		} 
		
		return "NdDeployment";
	}

	public String getAdvisorCommonProductName() {
		return "NdAdvisorCommon";
	}

	public String getAdvisorEngineProductName() {
		return "NdAdvisor";
	}

	public String getAdvisorServerProductName() {
		return "NdAdvisorServer";
	}

	public String getAdvisorBuilderProductName() {
		return "NdAdvisorBuilder";
	}

	public String getAdvisorInnovatorProductName() {
		return "NdInnovator";
	}

	public boolean isProductAvailable(String productName) {

		// The product counts as available exactly when building its NdProductInfo throws no
		// Exception; checked and runtime exceptions both give false, while Errors still propagate.
		try {
			new NdProductInfo(productName);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public NdProductInfo getProductInfo(String productName){

		NdProductInfo productInfo = null;
		// Any Exception from the constructor turns into a null result, so callers must handle null
		// instead of catching.
		try {
			productInfo = new NdProductInfo(productName);
		} catch (Exception e) {
			return null;
		}
		return productInfo;
	}
}
