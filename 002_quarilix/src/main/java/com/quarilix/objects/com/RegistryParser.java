/*
 * Parses registry text line by line into ComponentEntry objects. Each CLSID line starts an entry,
 * and the property lines that follow fill that entry's fields until the next CLSID line.
 * ToolboxBitmap32 and MiscStatus lines are keyed by the CLSID inside their own key path instead;
 * they are held in tables and applied to matching entries only after all input is read. getEntries
 * parses once on its first call and caches the array, and close must come after it because parsing
 * reads from the reader.
 */
package com.quarilix.objects.com;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * RegistryParser reads registry data from a Reader and turns it into
 * ComponentEntries.
 * 
 */
public class RegistryParser {
    private LineNumberReader reader;
    /**
     * Cached result; stays null until the first getEntries call runs parse.
     */
    private ComponentEntry[] entries;
    /**
     * Entry that property lines currently fill; null before the first CLSID line and after parse
     * ends.
     */
    private ComponentEntry current;
    private Vector pending;
    private Hashtable iconByClsid;
    private Hashtable miscStatusByClsid;
    /**
     * Maps each entry's name to the entry so the two deferred tables can be applied. A later entry
     * with the same name replaces the earlier one here, but both stay in the result.
     */
    private Hashtable classesByClsid;

    // Keys for interesting data lines read from Registry files
    private static final String clsidPrefix = "\\CLSID = ";
    private static final String inprocServerPrefix = "\\InprocServer32 = ";
    private static final String threadingModelPrefix = "\\\"ThreadingModel\" = ";
    private static final String javaClassPrefix = "\\\"JavaClass\" = ";
    private static final String codeBasePrefix = "\\\"CodeBase\" = ";
    private static final String progIdPrefix = "\\ProgID = ";
    private static final String typeLibPrefix = "\\TypeLib = ";
    private static final String versionPrefix = "\\Version = ";
    private static final String toolboxBitmapPrefix = "\\ToolboxBitmap32 = ";
    private static final String miscStatusPrefix = "\\MiscStatus\\1 = ";
    private static final String clsidGuidPrefix = "\\CLSID\\{";
    private static final String closeBrace = "}";

    /**
     * Create a RegistryParser on a Reader
     * 
     * @param reader
     *            Reader to read data from
     */
    public RegistryParser(Reader reader) {
        this.reader = new LineNumberReader(reader);
    }

    /**
     * Read and parse all ComponentEntries from the Reader
     * 
     * @return a list of ComponentEntries
     */
    public ComponentEntry[] getEntries() throws IOException {
        if (entries == null) {
            parse();
        }
        return entries;
    }

    /**
     * Close the underlying Reader
     */
    public void close() throws IOException {
        reader.close();
    }

    private void parse() throws IOException {
        iconByClsid = new Hashtable();
        miscStatusByClsid = new Hashtable();
        classesByClsid = new Hashtable();
        pending = new Vector();
        current = null;

        String line;
        // Property lines before the first CLSID line have no entry and are skipped.
        while ((line = reader.readLine()) != null)
            parseLine(line);

        // don't forget to account for the last one
        if (current != null) {
            pending.addElement(current);
            classesByClsid.put(current.getName(), current);
        }

        // An icon value is applied only when a CLSID line with an equal trimmed name was seen;
        // otherwise it is dropped.
        Enumeration enumeration = iconByClsid.keys();
        while (enumeration.hasMoreElements()) {
            String cls = (String) enumeration.nextElement();
            ComponentEntry entry = (ComponentEntry) classesByClsid.get(cls);
            if (entry != null) {
                entry.setComment((String) iconByClsid.get(cls));
            }
        }

        enumeration = miscStatusByClsid.keys();
        while (enumeration.hasMoreElements()) {
            String cls = (String) enumeration.nextElement();
            ComponentEntry entry = (ComponentEntry) classesByClsid.get(cls);
            if (entry != null) {
                // Any MiscStatus line for the entry sets its title and flags it enabled, whatever
                // the value is.
                entry.setTitle((String) miscStatusByClsid.get(cls));
                entry.setEnabled(true);
            }
        }

        // convert vector to array
        entries = new ComponentEntry[pending.size()];
        pending.copyInto(entries);
        pending = null;
        current = null;
    }

    /**
     * Returns the braced GUID that follows \CLSID\ in a key path, or null when no closing brace
     * follows. Example: in R\CLSID\{AB}\ToolboxBitmap32 = i, 1 the prefix is at 1, so start is
     * 1+8-1=8, which is the opening brace. The closing brace is at 11, so end is 12 and the result
     * is {AB}.
     */
    private static String extractClsid(String line) {
        String result = null;
        int startPosition = line.indexOf(clsidGuidPrefix)
                + clsidGuidPrefix.length() - 1;
        int endPosition = -1;
        if (startPosition >= 0) {
            endPosition = line.indexOf(closeBrace, startPosition)
                    + closeBrace.length();
            if (endPosition > startPosition) {
                result = line.substring(startPosition, endPosition);
            }
        }
        return result;
    }

    private void parseLine(String line) {
        int p;

        // Prefixes are tested in this order and the first match wins, so each line sets at most
        // one field.
        if ((p = line.indexOf(clsidPrefix)) >= 0) {
            p += clsidPrefix.length();
            // A new CLSID line closes the previous entry, adding it to the result and to the name
            // table.
            if (current != null) {
                pending.addElement(current);
                classesByClsid.put(current.getName(), current);
            }
            current = new ComponentEntry();
            current.setName(line.substring(p).trim());
        }

        else if ((p = line.indexOf(inprocServerPrefix)) >= 0) {
            p += inprocServerPrefix.length();
            // Property lines go to the current entry under ComponentEntry's own field names, for
            // example InprocServer32 to codebase; if no entry exists yet, they are ignored.
            if (current != null)
                current.setCodebase(line.substring(p).trim());
        }

        else if ((p = line.indexOf(threadingModelPrefix)) >= 0) {
            p += threadingModelPrefix.length();
            if (current != null)
                current.setFileName(line.substring(p).trim());
        }

        else if ((p = line.indexOf(javaClassPrefix)) >= 0) {
            p += javaClassPrefix.length();
            if (current != null)
                current.setDescription(line.substring(p).trim());
        }

        else if ((p = line.indexOf(codeBasePrefix)) >= 0) {
            p += codeBasePrefix.length();
            if (current != null)
                current.setVendor(line.substring(p).trim());
        }

        else if ((p = line.indexOf(progIdPrefix)) >= 0) {
            p += progIdPrefix.length();
            if (current != null)
                current.setCategory(line.substring(p).trim());
        }

        else if ((p = line.indexOf(typeLibPrefix)) >= 0) {
            p += typeLibPrefix.length();
            if (current != null)
                current.setPath(line.substring(p).trim());
        }

        else if ((p = line.indexOf(versionPrefix)) >= 0) {
            p += versionPrefix.length();
            if (current != null)
                current.setOwner(line.substring(p).trim());
        }

        else if ((p = line.indexOf(toolboxBitmapPrefix)) >= 0) {
            p += toolboxBitmapPrefix.length();
            String id = line.substring(p).trim();
            // Uses the CLSID from the line's key path, not the current entry, so these lines may
            // appear anywhere; if a CLSID repeats, the last value is kept.
            String cls = extractClsid(line);
            if (cls != null) {
                iconByClsid.put(cls, id);
            }
        }

        else if ((p = line.indexOf(miscStatusPrefix)) >= 0) {
            p += miscStatusPrefix.length();
            String id = line.substring(p).trim();
            String cls = extractClsid(line);
            if (cls != null) {
                miscStatusByClsid.put(cls, id);
            }
        }
    }
}
