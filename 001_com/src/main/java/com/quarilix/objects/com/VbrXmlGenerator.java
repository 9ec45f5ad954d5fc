package com.quarilix.objects.com;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Utility for generating the VBR xml file contents from the
 *  corresponding .vbr file.
 */
public class VbrXmlGenerator {

private File file;	

private static final String FILE_PREFIX = "file:";

/**
 *
 * @param filename the name of the .vbr file
 */
public VbrXmlGenerator(String filename) {
    file = new File(filename);
}


/**
 *
 * Read the .vbr file to get the array of ComClassInfos.
 * 
 * @throws IOException if an I/O error occurs
 * @throws FileNotFoundException if a file-specific I/O error occurs 
 *                               (note that this is a subclass of IOException)
 * @return the array of information objects parsed out of the .vbr file
 */
public ComClassInfo[] readClassInfos() throws FileNotFoundException, IOException {
    // The parser is closed only when getEntries returns normally; if it throws, the reader stays
    // open.
    RegistryFileParser parser = new RegistryFileParser(new FileReader(file));
    ComClassInfo[] classInfos = parser.getEntries();
    parser.close();
    return classInfos;
}


/**
 * 
 * @param s the qualified classname
 * @return the package of the class, e.g., "foo.bar.baz"
 */
private static String packageOf(String s) {
    int i = s.lastIndexOf('.');
    String packageOf = "";
    if (i >= 0) {
	packageOf = s.substring(0, i);
    }
    return packageOf;
}


/**
 *
 * @param s the qualified classname
 * @return the base class name
 */
private static String simpleNameOf(String s) {
    int i = s.lastIndexOf('.');
    String simpleNameOf = s;
    if (i >= 0) {
	simpleNameOf = s.substring(i + 1);
    }
    return simpleNameOf;
}


/**
 *
 * @return the name of the tlb file referenced by the generated vbr.xml file
 */
private String typelibFileName() {

    String s = file.getName();
    // Takes the name up to the first ".vbr" in any case, e.g. "Beans.vbr" gives "Beans.tlb"; a
    // name with no ".vbr" keeps the whole name before ".tlb".
    int i = s.length();
    for (int j = 0; j + 4 <= s.length(); j++) {
        if (s.regionMatches(true, j, ".vbr", 0, 4)) {
            i = j;
            break;
        }
    }
    return s.substring(0, i) + ".tlb";

}


/**
 *
 * Append the indent string to buffer, if indent is not null or empty
 * 
 * @param buffer the buffer to append to
 * @param indent the indent string
 */
private static void appendIndent(StringBuffer buffer, String indent) {
    if (indent != null && indent.length() > 0) {
        buffer.append(indent);
    }
}

/**
 *
 * Generate the vbr.xml file contents.
 * 
 * @param version version to use for the version attribute in the package tag
 * @param indent indent string prepended to the generated lines
 * 
 * @throws IOException if an I/O error occurs
 * @throws FileNotFoundException if a file-specific I/O error occurs
 *                               (note that this is a subclass of IOException)
 * @return string of xml
 */
public String generateXml(String version, String indent) throws FileNotFoundException, IOException {
    ComClassInfo[] classInfos = readClassInfos();

    int count = classInfos.length;
    // Classes are grouped by package. Hashtable key order is unspecified, so package nodes can
    // come out in any order, while classes keep their file order within a package.
    Hashtable packageTable = new Hashtable();
	
    //
    // First pass to put each class info into a Vector accessible as a value in a hashtable
    // with the package name as the key
    //
    for (int i = 0; i < count; i++) {
        // A class with no dot in its name goes under the empty package "".
        String packageOf = packageOf(classInfos[i].getJavaClass());
        Vector classes = (Vector)packageTable.get(packageOf);
        if (classes == null) {
            classes = new Vector();
            packageTable.put(packageOf, classes);	
        }	
        classes.addElement(classInfos[i]);
    }	

    //
    // Emit one package node per key of the table
    //
    StringBuffer xml = new StringBuffer();
    String pkg;
    Enumeration packages = packageTable.keys();

    while (packages.hasMoreElements()) {
        pkg = (String) packages.nextElement();	

        // Every emitted line starts with the indent string, and lines inside a package are
        // indented four more spaces, with classes nested further.
        xml.append("\n");
        appendIndent(xml, indent);
      
        xml.append("<PACKAGE NAME=\"");
        // Values are inserted as they are, with no XML escaping, so a quote or an angle bracket in
        // a name or version makes the output malformed.
        xml.append(pkg);
        xml.append("\" VERSION=\"");
        xml.append(version);
        xml.append("\">\n");

        Vector classes = (Vector) packageTable.get(pkg);
        int classCount = classes.size();

        for (int j = 0; j < classCount; j++) {
            ComClassInfo ci = (ComClassInfo) classes.elementAt(j);
            String className = simpleNameOf(ci.getJavaClass());
			         
            xml.append("\n");
            appendIndent(xml, indent);
            xml.append("    <CLASS NAME=\"");
            xml.append(className);
            xml.append(".class\"");
  
            String progId = ci.getProgId();
            // PROGID is optional and is left out when it is null. CLASSID and LIBID are always
            // written, even when null, as "null".
            if (progId != null) {
                xml.append(" PROGID=\"");
                xml.append(progId);
                xml.append("\"");
            }
            xml.append(" CLASSID=\"");
            xml.append(ci.getClsid());
            xml.append("\" >\n");

            appendIndent(xml, indent);
            xml.append("        <ISBEAN/>\n");

            if (ci.isMiscStatusPresent()) {

                appendIndent(xml, indent);
                xml.append("        <ISCONTROL/>\n");
            }

            // Only the first class of a package names the type library file
            appendIndent(xml, indent);
            xml.append("        <TYPELIB LIBID=\"");
            xml.append(ci.getTypeLib());
            // The FILENAME attribute is written only for the first class of each package, as the
            // package path joined to the tlb name, e.g. package "foo.bar" gives
            // "foo/bar/Beans.tlb".
            if (j == 0) {
                xml.append("\" FILENAME=\"");
                StringBuffer tlbBuf = new StringBuffer(pkg.replace('.','/'));
                tlbBuf.append("/");
                tlbBuf.append(typelibFileName());
                xml.append(tlbBuf.toString());
                xml.append("\" />\n");
            }
            else {
                xml.append("\" />\n");
            }


            String iconLocation = ci.getToolboxBitmap();
            if (iconLocation != null) {
	
                appendIndent(xml, indent);
                xml.append("        <ICON FILENAME=\"");

                // The icon path is made relative to the code base, if there is one.
                int comma = iconLocation.lastIndexOf(",");
                String iconFileName = iconLocation.substring(0, comma);
                File iconFile = new File(iconFileName);
                String canonicalIconPath;
                try {
                    canonicalIconPath = iconFile.getCanonicalPath();
                }
                catch (IOException e) {
                    canonicalIconPath = iconFileName;
                }
				
                String iconPath = canonicalIconPath;
                String codeBase = ci.getCodeBase();
                if (codeBase != null) {
                    String codePath = codeBase;
                    // A "file:" code base is turned into a plain path before it is compared with
                    // the file system path of the icon.
                    if (codeBase.startsWith(FILE_PREFIX)) {
                        codePath = codeBase.substring(FILE_PREFIX.length());
                    }
                    File codeFile = new File(codePath);
                    String canonicalCodePath;
                    try {
                        canonicalCodePath = codeFile.getCanonicalPath();
                    } catch (IOException e) {
                        canonicalCodePath = codePath;
                    }
                    // The check is a plain string prefix, so a code base of "C:\app" also strips
                    // the start of "C:\app2\x.ico", leaving "2\x.ico".
                    if (canonicalIconPath.startsWith(canonicalCodePath)) {
                        iconPath = canonicalIconPath.substring(canonicalCodePath.length());
                    }
                    // The leading separator left after stripping the code base is dropped, so the
                    // icon path is relative; this runs even when the prefix did not match.
                    if (iconPath.startsWith(File.separator)) {
                        iconPath = iconPath.substring(File.separator.length());
                    }
                }

                xml.append(iconPath + iconLocation.substring(comma));
                xml.append("\" />\n");
            }
            appendIndent(xml, indent);
            xml.append("    </CLASS>\n");
        }
		
        xml.append("\n");
        appendIndent(xml, indent);
        xml.append("    <IMPLEMENTATION/>\n");
        appendIndent(xml, indent);
        xml.append("    <SYSTEM/>\n");
        appendIndent(xml, indent);
        xml.append("    <NEEDSTRUSTEDSOURCE/>\n");

        appendIndent(xml, indent);
        xml.append("</PACKAGE>\n");

    } // go on to process the next package, if any

    return xml.toString();
}
}
