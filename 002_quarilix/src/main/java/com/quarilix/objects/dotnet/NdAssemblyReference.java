/*
 * Holds one assembly reference (a full name, an in-GAC flag, a hint path and optional dependent
 * assemblies) and converts it to and from a pipe-separated string. The string constructor parses
 * the text that buildPropertyValue writes, and it reads each dependent by calling itself on that
 * dependent's slice. The version, culture and key token come from parsing the full name once, on
 * first use, and keeping the result. The two static areEqual overloads compare contents, while
 * compareTo orders by full name and then by hint path.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdComparable;
import com.quarilix.util.NdStringResourceSerializable;
import com.quarilix.util.NdWrappedIllegalArgumentException;

public class NdAssemblyReference implements NdAssemblyInfo, NdStringResourceSerializable, NdComparable {

    private String fullName;
    private boolean inGAC;
    private String hintPath;
    /**
     * Set by the first call to getParsedName. It stays in step because fullName is assigned only
     * in constructors.
     */
    private AssemblyName parsedName;
    /**
     * Null when there are no dependents. The array given to a constructor is stored as is, so
     * later changes to it show through.
     */
    private NdAssemblyInfo[] dependentAssemblyInfos;

    /**
     * @return  <span>true</span> if the two specified NdAssemblyInfos
     *          have identical contents.
     */
    public static boolean areEqual(NdAssemblyInfo a1, NdAssemblyInfo a2) {
        // The same reference, including both being null, counts as equal.
        if (a1 == a2) {
            return true;
        }
        
        if (a1 == null || a2 == null) {
            return false;
        }
        
        // Only the full name, hint path and GAC flag are compared; dependents are ignored here.
        if (NdBaseObject.areIdentical(a1.getFullName(), a2.getFullName()) &&
            NdBaseObject.areIdentical(a1.getHintPath(), a2.getHintPath()) &&
            a1.isInGAC() == a2.isInGAC()) {
                return true;
        }
        return false;
    }
    
    /**
     * @return  <span>true</span> if the two specified NdAssemblyReferences
     *          have identical contents, including their
     *          dependentAssemblyInfos.
     */
    public static boolean areEqual(NdAssemblyReference a1, 
                                   NdAssemblyReference a2) {
        if (!areEqual((NdAssemblyInfo)a1, (NdAssemblyInfo)a2)) {
            return false;
        }
        
        // Getting past the check above with a null means both are null, because exactly one null
        // already returned false there.
        if (a1 == null || a2 == null) {
            return true;
        }
        
        NdAssemblyInfo[] d1 = a1.getDependentAssemblyInfos();
        NdAssemblyInfo[] d2 = a2.getDependentAssemblyInfos();
        
        // The same array, or both arrays null, means the dependents match.
        if (d1 == d2) {
            return true;
        }
        
        if (d1 == null || d2 == null) {
            return false;
        }
        
        if (d1.length != d2.length) {
            return false;
        }
        
        for (int i = 0; i < d1.length; i += 1) {
            // The elements are typed as NdAssemblyInfo, so this calls the other overload: order
            // must match, and dependents of dependents are not compared.
            if (!areEqual(d1[i], d2[i])) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Construct an NdAssemblyReference from the string form produced by
     * getResourcePropertyValue(): the full name, the in-GAC flag and the
     * hint path separated by |, optionally followed by the number of
     * dependent assemblies and the dependent assemblies themselves.
     */
    public NdAssemblyReference(String s) {
        // Layout is full|gac|hint[|count|dep...], with each dependent written as full|gac|hint|.
        // For example, "A|true|x|1|B|false|y|" gives full name A, in GAC, hint x and one dependent
        // parsed from "B|false|y". A null string throws NullPointerException here.
        int i = s.indexOf("|");
        
        if (i >= 0) {
            fullName = s.substring(0, i);
            
            // A lone trailing separator, as in "A|", leaves the flag false and the hint path
            // empty.
            if (i < s.length() - 1) {
                int j = s.indexOf("|", i+1);
                
                if (j >= 0) {
                    
                    if (j > i+1) {
                        // Boolean.valueOf is true only for "true" in any case; any other text
                        // gives false.
                        inGAC = Boolean.valueOf(s.substring(i+1, j)).booleanValue();
                    }
                    else {
                        inGAC = false;
                    }
                    
                    // When the flag's separator ends the string, as in "A|false|" written for a
                    // null hint path, the hint path reads back as empty rather than null.
                    if (j < s.length() - 1) {
                        int k = s.indexOf("|", j+1);
                        
                        if (k > 0) {
                            if (k > j+1) {
                                hintPath = s.substring(j+1, k);
                            }
                            else {
                                hintPath = "";
                            }
                            
                            // A third separator as the last character, as in "A|true|x|", is
                            // rejected: a count and another separator must follow it.
                            if (k < s.length() - 1) {
                                int index = s.indexOf("|", k+1);
                                String count;
                                
                                // The count must be non-empty and must be followed by a separator
                                // that is not the final character, so "A|true|x|1|" throws.
                                if (index > 0 && index < s.length() - 1) {
                                
                                    if (index > k+1) {
                                        count = s.substring(k+1, index);
                                    }
                                    else {
                                        
                                        throw new IllegalArgumentException(
                                            (NdStrings.formatMessage1("InvalidAssemblyReference", s)));
                                    }
                                    
                                }
                                else {
                                    throw new IllegalArgumentException(
                                        NdStrings.formatMessage1("InvalidAssemblyReference", s));
                                }
                                
                                int c = 0;
                                
                                try {
                                    c = Integer.parseInt(count);
                                }
                                catch (Exception e) {
                                    // A non-numeric count is rethrown with the parse failure kept
                                    // as its cause.
                                    throw new NdWrappedIllegalArgumentException(
                                        (NdStrings.formatMessage1("InvalidAssemblyReference", s)), e);
                                }
                                    
                                // A zero or negative count leaves dependentAssemblyInfos null, the
                                // same as when no count section is present.
                                if (c > 0) {
                                    dependentAssemblyInfos = new NdAssemblyInfo[c];
                                    
                                    
                                    // n1 always marks the separator before the next dependent.
                                    // Each dependent spans three more separators, and the third of
                                    // them closes it.
                                    int n1 = index;
                                    
                                    for (int in = 0; in < c; in += 1) {
                                    
                                        // Throws when the count promises more dependents than the
                                        // text holds.
                                        if (n1 < s.length() - 1) {
                                            int n2 = s.indexOf("|", n1+1);
                                            
                                            if (n2 > 0 && n2 <= s.length() - 1) {
                                            
                                                int n3 = s.indexOf("|", n2+1);
                                                
                                                if (n3 > 0 && n3 <= s.length() - 1) {
                                                    int n4 = s.indexOf("|", n3+1);
                                                    
                                                    if (n4 > 0 && n4 <= s.length() - 1) {
                                                    
                                                        if (n4 > n1+1) {
                                                            String val = 
                                                                s.substring(
                                                                    n1+1,
                                                                    n4);
                                                            // The slice holds exactly two separators, so the
                                                            // recursive call keeps everything after the flag as
                                                            // the hint path.
                                                            dependentAssemblyInfos[in] = new NdAssemblyReference(val);
                                                        }
                                                    
                                                    }
                                                    else {
                                                        throw new IllegalArgumentException(
                                                            (NdStrings.formatMessage1("InvalidAssemblyReference", s)));
                                                    }
                                                    
                                                    // Moves to the dependent's closing separator, which
                                                    // also opens the next dependent.
                                                    n1 = n4;
                                                }
                                                else {
                                                    throw new IllegalArgumentException(
                                                        NdStrings.formatMessage1("InvalidAssemblyReference", s));
                                                }
                                            }
                                            else {
                                                throw new IllegalArgumentException((NdStrings.formatMessage1("InvalidAssemblyReference", s)));
                                            }
                                        }
                                        else {
                                            throw new IllegalArgumentException(NdStrings.formatMessage1("InvalidAssemblyReference", s));
                                        }
                                    }
                                }
                            }
                            else {
                                throw new IllegalArgumentException(
                                    NdStrings.formatMessage1("InvalidAssemblyReference", s));
                            }
                        }
                        else {
                            // With no third separator, the rest of the string is the hint path.
                            hintPath = s.substring(j+1);
                        }
                    }
                    else {
                        hintPath = "";
                    }
                    
                }
                else {
                    
                    // With only one separator after the name, as in "A|true", the flag text is
                    // ignored and the flag stays false.
                    inGAC = false;
                    hintPath = "";
                }
                
            }
            else {
                inGAC = false;
                hintPath = "";
            }
        }
        else {
            fullName = s;
            inGAC = false;
            hintPath = "";
        }
    }
    
    /**
     * Parses fullName on first use, then reuses the result for getName, getVersion,
     * getPublicKeyToken and getCultureDisplayName.
     */
    private AssemblyName getParsedName() {
        if (parsedName == null) {
            parsedName = AssemblyName.parse(fullName);
        }
        return parsedName;
    }
    
    /**
     * Takes the three fields from a, which must be non-null, and keeps d as the dependent list.
     */
    public NdAssemblyReference(NdAssemblyInfo a,
                               NdAssemblyInfo[] d) {                               
        fullName = a.getFullName();
        inGAC = a.isInGAC();
        hintPath = a.getHintPath();
        dependentAssemblyInfos = d;
    }
    
    public NdAssemblyReference(NdAssemblyInfo a) {
        this(a, null);
    }
    
    public NdAssemblyReference(String f, boolean g, String h) {
        fullName = f;
        inGAC = g;
        hintPath = h;
    }
    
    /**
     * The assembly's location becomes the hint path.
     */
    public NdAssemblyReference(NdAssembly assembly) {
        this(assembly.getFullName(), assembly.isInGAC(), assembly.getLocation());
    }
    
    /**
     * Writes f|g|h with the flag as true or false. A null h writes nothing after the second
     * separator, so it reads back as an empty hint path. A round trip holds only when no part
     * contains |.
     */
    private static StringBuffer buildPropertyString(String f,
                                                    boolean g,
                                                    String h) {
        StringBuffer value = new StringBuffer(f);
        value.append("|");
        value.append(String.valueOf(g));
        value.append("|");
        if (h != null) {
            value.append(h);
        }
        return value;
    }
    
    public static String getResourcePropertyValue(String f,
                                                  boolean g,
                                                  String h) {
        return buildPropertyString(f, g, h).toString();
    }
    
    /**
     * @return  The string form of the NdAssemblyReference corresponding to
     *          the NdAssemblyInfo.
     */
    public static String getResourcePropertyValue(NdAssemblyInfo a) {
        return getResourcePropertyValue(a.getFullName(),
                                        a.isInGAC(),
                                        a.getHintPath()
                                       );
    }
    
    /**
     * Writes one dependent as full|gac|hint|. The trailing separator is the one the parser's
     * fourth-separator search uses to end each dependent. A dependent's own dependents are not
     * written.
     */
    private static void appendAssemblyInfo(StringBuffer buf,
                                           NdAssemblyInfo a) {
        buf.append(a.getFullName());
        buf.append("|");
        buf.append(String.valueOf(a.isInGAC()));
        buf.append("|");
        String h = a.getHintPath();
        if (h != null) {
            buf.append(h);
        }
        buf.append("|");
    }
    
    private static String buildPropertyValue(String f,
                                             boolean g,
                                             String h,
                                             NdAssemblyInfo[] d) {
        StringBuffer value = buildPropertyString(f, g, h);
        
        // Null and empty arrays both write no count section, so both read back as null. For
        // example, A, false and a null hint with one dependent B, true, p give
        // "A|false||1|B|true|p|".
        if (d != null && d.length > 0) {
            value.append("|");
            value.append(String.valueOf(d.length));
            value.append("|");
            for (int i = 0; i < d.length; i += 1) {
                appendAssemblyInfo(value, d[i]);
            }
        }
        return value.toString();
    }
    
    public static String getResourcePropertyValue(NdAssemblyInfo a,
                                                  NdAssemblyInfo[] d) {
        return buildPropertyValue(a.getFullName(), a.isInGAC(), a.getHintPath(), d);
    }
    
    /**
     * Unlike the three-field static overloads, this form includes the dependents.
     */
    public String getResourcePropertyValue() {
        return buildPropertyValue(fullName, inGAC, hintPath, dependentAssemblyInfos);
    }
    
    /**
     * @return  The dependent assemblies.
     */
    public NdAssemblyInfo[] getDependentAssemblyInfos() {
        return dependentAssemblyInfos;
    }
    
    public String getName() {
        return getParsedName().name;
    }
    
    public String getFullName() {
        return fullName;
    }
    
    /**
     * A missing part is returned as an empty string rather than null.
     */
    public String getVersion() {
        String v = getParsedName().version;
        if (v == null) {
            v = "";
        }
        return v;
    }
    
    public String getPublicKeyToken() {
        String k = getParsedName().publicKeyToken;
        if (k == null) {
            k = "";
        }
        return k;
    }
    
    public String getCultureDisplayName() {
        String c = getParsedName().culture;
        if (c == null) {
            c = "";
        }
        return c;
    }
    
    public String getDescription() {
        return "";
    }
    
    public String getHintPath() {
        return hintPath;
    }
    
    public boolean isInGAC() {
        return inGAC;
    }
    
    /**
     * Orders by full name, then by hint path, with a null hint path placed after any non-null one.
     * The GAC flag and dependents are ignored, so compareTo can return 0 while areEqual is false.
     * A null argument gives -1.
     */
    public int compareTo(NdComparable o) {
        if (o == this) {
            return 0;
        }

        if (o == null) {
            return -1;
        }
        
        if (o instanceof NdAssemblyReference) {
            NdAssemblyReference that = (NdAssemblyReference) o;
            int value = getFullName().compareTo(that.getFullName());
            if (value == 0) {
                String thisString = getHintPath();
                String thatString = that.getHintPath();
                if (thisString == thatString) {
                    return 0;
                }
                if (thisString == null) {
                    return 1;
                }
                if (thatString == null) {
                    return -1;
                }
                value = thisString.compareTo(thatString);
            }
            return value;
        }
        else {
            // Other NdComparable types cannot be ordered against this one; the message names both
            // classes.
            throw new ClassCastException(
                NdStrings.formatMessage2("CannotCastToAssemblyReference",
                                         o.getClass().getName(),
                                         (class$com$quarilix$objects$dotnet$NdAssemblyReference == null ? 
                                            (class$com$quarilix$objects$dotnet$NdAssemblyReference = class$("com.quarilix.objects.dotnet.NdAssemblyReference")) 
                                            : class$com$quarilix$objects$dotnet$NdAssemblyReference).getName()
                                         ));

        }
    }
    /*synthetic*/ static Class class$(String string) {
        // Loads a class by name and turns a missing class into NoClassDefFoundError, an unchecked
        // Error.
        try {
        	return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
        	throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /*synthetic*/ static Class class$com$quarilix$objects$dotnet$NdAssemblyReference;
}
