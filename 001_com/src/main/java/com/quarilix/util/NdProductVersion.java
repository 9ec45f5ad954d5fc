package com.quarilix.util;

import java.util.StringTokenizer;

/**
 * NdProductVersion class represents a comparable product version.
 */
public class NdProductVersion implements NdComparable {

    //******************************************************************
    // Variables
    //******************************************************************

    private String	versionString	= null;
    /**
     * Parsed versions fill these in order from dot-separated numbers, for example "7.1.3" gives
     * major 7, minor 1, patch 3 and build 0.
     */
    private int		major			= 0;
	private int		minor			= 0;
	private int		patch			= 0;
	private int		build			= 0;
	/**
	 * An unknown version never orders against others; it equals only another unknown version with
	 * the same string.
	 */
	private boolean	unknown			= false;
	
	private String	separator		= ".";

    //******************************************************************
    // Constructors
    //******************************************************************

	/**
	 * Creates new {@link NdProductVersion NdProductVersion} object with specified
	 * version string and the major version number. Other version 
	 * components are set to 0.
	 */
	public NdProductVersion(String versionString, int major) {
		this(versionString, major, 0, 0);
	}

	/**
	 * Creates new {@link NdProductVersion NdProductVersion} object with specified
	 * version string. The 'unknownVersion' is set to false.
	 */
    public NdProductVersion(String versionString) {
		this(versionString, false);
    }

   /**
     * Creates new {@link NdProductVersion NdProductVersion} object with specified
     * version string.
     * If 'unknownVersion' is set, 'versionString' is not parsed.
     */
    public NdProductVersion(String versionString, boolean unknownVersion) {
    	this.versionString = versionString;
		
		if ((versionString == null) || (versionString.length() == 0)){
			unknown = true;
			this.versionString = NdStrings.getString("VersionUnknown");		
		} else if (unknownVersion){
			// Minus one in every slot marks an unparsed version, which compareTo never reaches
			// because it checks the flag first.
			major = -1;
			minor = -1;
			patch = -1;
			build = -1;
			unknown = true;		
		} else {	
			StringTokenizer st = new StringTokenizer(versionString, separator);
			int i = 0;
			while (st.hasMoreTokens()){			    
			    if (i==0){
					// A non-numeric token throws NumberFormatException from the constructor.
					major = Integer.parseInt(st.nextToken());			    	
			    } else if (i==1){
					minor = Integer.parseInt(st.nextToken());
			    } else if (i==2){
					patch = Integer.parseInt(st.nextToken());			    	
				} else if (i==3){
					build = Integer.parseInt(st.nextToken());			    	
				} else if (i==4){
					// Any tokens beyond the fourth are ignored, so "1.2.3.4.5" parses as 1.2.3.4.
					break;
				}
				i++;
			}			
			unknown = false;
		}
   }	

    /**
     * Creates new version object with specified parameters.
     */
    public NdProductVersion(String versionString,
							int    	major, 
							int		minor,
							int		patch) {
		this(versionString, major, minor, patch, 0);
	}

    /**
     * Creates new version object with specified parameters.
     */
    public NdProductVersion(String versionString,
							int    	major, 
							int		minor,
							int		patch,
							int		build) {
		this.versionString = versionString;			
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.build = build;
		unknown = false;
    }

    //******************************************************************
    // Public interface
    //******************************************************************

	/** 
	 * Returns <b>true</b> if this is product version is less than the specified one,
	 * otherwise returns <b>false</b>.
	 */	
	public boolean isLessThan(NdProductVersion ndValue){
		// Strict comparisons are false whenever either side is unknown, and the non-strict forms
		// fall back to equality.
		if (unknown || ndValue.unknown) {
			return false;
		} 
		return compareTo(ndValue) < 0;
	}		

	/** 
	 * Returns <b>true</b> if this is product version is less than or equal to 
	 * the specified one, otherwise returns <b>false</b>.
	 */	
	public boolean isLessThanOrEqualTo(NdProductVersion ndValue){
		if (unknown || ndValue.unknown) {
			return compareTo(ndValue)==0;
		} 
		return compareTo(ndValue) <= 0;
	}		

	/** 
	 * Returns <b>true</b> if this is product version is greater than the specified one,
	 * otherwise returns <b>false</b>.
	 */	
	public boolean isGreaterThan(NdProductVersion ndValue){
		if (unknown || ndValue.unknown) {
			return false;
		} 
		return compareTo(ndValue) > 0;
	}		

	/** 
	 * Returns <b>true</b> if this is product version is greater than or equal to
	 * the specified one, otherwise returns <b>false</b>.
	 */	
	public boolean isGreaterThanOrEqualTo(NdProductVersion ndValue){
		if (unknown || ndValue.unknown) {
			return compareTo(ndValue)==0;
		} 
		return compareTo(ndValue) >= 0;
	}		
	
	public boolean equalsMajorVersion(NdProductVersion ndValue){
		if (unknown || ndValue.unknown) {
			return compareTo(ndValue)==0;
		} 
		return major == ndValue.major;
	}		
	
    //******************************************************************
    // Object overrides
    //******************************************************************

	/**
	 * @return the version string
	 */
	public String toString(){
		return versionString;
	}
	
    //******************************************************************
    // NdComparable interface
    //******************************************************************
 

	public int compareTo(NdComparable ndValue) {

		if (!(ndValue instanceof NdProductVersion)) {
			throw NdBaseObject.internalError("Must compare product version with other product version");
		}

		NdProductVersion value = (NdProductVersion)ndValue;

		// With either side unknown the result is -1 unless both are unknown with equal strings, so
		// the ordering is not symmetric.
		if (unknown || value.unknown) {
			if (unknown && value.unknown && versionString.equals(value.versionString)) {
				return 0;
			} else {
				return -1;
			}
		}
				
		if (major < value.major) {
			return -1;
		}  
		if (major > value.major) {
			return 1;
		}   
		
		if (minor < value.minor) {
			return -1;
		}  
		if (minor > value.minor) {
			return 1;
		}  
		
		if (patch < value.patch) {
			return -1;
		}  
		if (patch > value.patch) {
			return 1;
		}   
		
		if (build < value.build) {
			return -1;
		}  
		if (build > value.build) {
			return 1;
		}   
		
		return 0;
	}		

 

    //******************************************************************
    // Object overrides
    //******************************************************************

    public boolean equals(Object obj) {
		// A non-version NdComparable makes compareTo throw rather than return false.
		return (obj instanceof NdComparable) &&
			   (compareTo((NdComparable)obj) == 0);
    }

    public int hashCode() {
		if (unknown) {
			return versionString.hashCode();
		}
		return ((major * 31 + minor) * 31 + patch) * 31 + build;
    }
}
