package com.quarilix.objects.com;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * Constructor takes a string containing the name of the .vbr file to
 * open and methods are provided to access the data in that file store
 * in an array of ComponentEntry
 *   
 * 
 */
public class VbrXmlBuilder {

    private File file;
    private static final String fileUrlPrefix = "file:";

    /**
     * VbrXmlBuilder constructor
     * Call this function with the name of the vbr file to
     * build the xml element for
     *
     * @param fileName - The name and path of the .vbr file
     */
    public VbrXmlBuilder(String fileName) {
        // The file is opened only when entries are read, so a bad name fails in readEntries or
        // buildXml, not here.
        file = new File(fileName);
    }

    /**
     * readEntries will return all entries in the vbr file
     * loaded by the RegistryParser
     *
     * @return ComponentEntry array
     */
    public ComponentEntry[] readEntries() throws FileNotFoundException,
            IOException {
        RegistryParser parser = new RegistryParser(new FileReader(file));
        ComponentEntry[] entries = parser.getEntries();
        // The reader is not closed if getEntries throws.
        parser.close();

        return entries;
    }

    private static String packageOf(String className) {
        int pos = className.lastIndexOf('.');
        // A name with no dot belongs to the empty package "".
        String result = "";
        if (pos >= 0) {
            result = className.substring(0, pos);
        }
        return result;
    }

    /**
     * "a.b.C" gives "C"; a name with no dot is returned as it is.
     */
    private static String simpleNameOf(String className) {
        int pos = className.lastIndexOf('.');
        String result = className;
        if (pos >= 0) {
            result = className.substring(pos + 1);
        }
        return result;
    }

    private String typeLibFileName() {
        String name = file.getName();
        // ".vbr" is matched in any case: "x.vbr" gives "x.tlb", and a name without it keeps the
        // whole name before ".tlb".
        int pos = name.length();
        for (int i = 0; i + 4 <= name.length(); i++) {
            if (name.regionMatches(true, i, ".vbr", 0, 4)) {
                pos = i;
                break;
            }
        }
        return name.substring(0, pos) + ".tlb";
    }

    private static void appendNonEmpty(StringBuffer buffer, String value) {
        if (value != null && value.length() > 0) {
            buffer.append(value);
        }
    }

    /**
     * buildXml returns the xml string for the classes
     * loaded by the VbrXmlBuilder
     * <p>
     * the linePrefix parameter is used to specify an optional
     * character string that is output at the beginning of
     * each line so that lines can be indented
     *
     * @param version version written to each package element
     * @param linePrefix prefix to attach to line
     * @return String representation of the package elements
     * @throws IOException error
     */
    public String buildXml(String version, String linePrefix)
            throws FileNotFoundException, IOException {

        // Entries are read again from disk on every call.
        ComponentEntry[] array = readEntries();
        int count = array.length;

        // organize into hashtable of vectors. one vector per package
        Hashtable classMap = new Hashtable();
        for (int i = 0; i < count; i++) {
            // The JavaClass value is used as the fully qualified class name; a null value throws
            // here.
            String packageName = packageOf(array[i].getDescription());
            Vector vec = (Vector) classMap.get(packageName);
            if (vec == null) {
                vec = new Vector();
                classMap.put(packageName, vec);
            }
            vec.addElement(array[i]);
        }

        // write out each package
        StringBuffer buf = new StringBuffer();
        // Hashtable order is not defined, so the order of the packages in the output can vary;
        // classes keep file order inside a package.
        Enumeration keys = classMap.keys();
        while (keys.hasMoreElements()) {
            String packageName = (String) keys.nextElement();
            buf.append("\n");
            appendNonEmpty(buf, linePrefix);
            buf.append("<PACKAGE NAME=\"");
            buf.append(packageName);
            buf.append("\" VERSION=\"");

            buf.append(version);

            buf.append("\">\n");

            // Print all the classes in this package
            Vector vec = (Vector) classMap.get(packageName);
            ComponentEntry entry;
            int vecCount = vec.size();
            for (int i = 0; i < vecCount; i++) {
                entry = (ComponentEntry) vec.elementAt(i);
                String name = simpleNameOf(entry.getDescription());

                buf.append("\n");
                appendNonEmpty(buf, linePrefix);
                buf.append("    <CLASS NAME=\"");
                buf.append(name);
                buf.append(".class\"");

                String progId = entry.getCategory();
                if (progId != null) {
                    buf.append(" PROGID=\"");
                    buf.append(progId);
                    buf.append("\"");
                }
                buf.append(" CLASSID=\"");
                buf.append(entry.getName());
                buf.append("\" >\n");

                appendNonEmpty(buf, linePrefix);
                buf.append("        <ISBEAN/>\n");

                if (entry.isEnabled()) {
                    appendNonEmpty(buf, linePrefix);
                    buf.append("        <ISCONTROL/>\n");
                }

                appendNonEmpty(buf, linePrefix);
                buf.append("        <TYPELIB LIBID=\"");
                buf.append(entry.getPath());
                // Only the first class of a package names the type library file
                if (i == 0) {
                    buf.append("\" FILENAME=\"");
                    StringBuffer tlbBuf = new StringBuffer(packageName.replace(
                            '.', '/'));
                    tlbBuf.append("/");
                    tlbBuf.append(typeLibFileName());
                    buf.append(tlbBuf.toString());
                    buf.append("\" />\n");
                } else {
                    buf.append("\" />\n");
                }

                // The toolbox bitmap value names the icon file; it is written
                // relative to the codebase where possible.
                String iconRef = entry.getComment();
                if (iconRef != null) {
                    appendNonEmpty(buf, linePrefix);
                    buf.append("        <ICON FILENAME=\"");
                    // The toolbox value is expected to be "path,index"; with no comma, commaPos is
                    // -1 and substring throws.
                    int commaPos = iconRef.lastIndexOf(",");
                    String iconName = iconRef.substring(0, commaPos);

                    String iconNameCanonical;
                    File iconFile = new File(iconName);
                    try {
                        // If the path can't be made canonical, the raw name is used instead.
                        iconNameCanonical = iconFile.getCanonicalPath();
                    } catch (IOException e) {
                        iconNameCanonical = iconName;
                    }

                    String iconFileName = iconNameCanonical;
                    String vendor = entry.getVendor();
                    if (vendor != null) {
                        String basePath = vendor;
                        // A "file:" codebase is turned into a plain path so it can be compared
                        // with the icon path.
                        if (basePath.startsWith(fileUrlPrefix)) {
                            basePath = basePath.substring(fileUrlPrefix
                                    .length());
                        }
                        File baseFile = new File(basePath);
                        String baseFileCanonical;
                        try {
                            baseFileCanonical = baseFile.getCanonicalPath();
                        } catch (IOException e) {
                            baseFileCanonical = basePath;
                        }
                        // This is a plain string prefix test, so a sibling directory whose name
                        // starts with the base name also matches.
                        if (iconNameCanonical.startsWith(baseFileCanonical)) {
                            iconFileName = iconNameCanonical
                                    .substring(baseFileCanonical.length());
                        }
                        if (iconFileName.startsWith(File.separator)) {
                            iconFileName = iconFileName.substring(
                                    File.separator.length());
                        }
                    }

                    // The ",index" part is added back after the relative name.
                    buf.append(iconFileName + iconRef.substring(commaPos));
                    buf.append("\" />\n");
                }

                appendNonEmpty(buf, linePrefix);
                buf.append("    </CLASS>\n");
            }

            buf.append("\n");
            appendNonEmpty(buf, linePrefix);
            buf.append("    <IMPLEMENTATION/>\n");
            appendNonEmpty(buf, linePrefix);
            buf.append("    <SYSTEM/>\n");
            appendNonEmpty(buf, linePrefix);
            buf.append("    <NEEDSTRUSTEDSOURCE/>\n");
            appendNonEmpty(buf, linePrefix);
            buf.append("</PACKAGE>\n");
        }

        return buf.toString();
    }
}
