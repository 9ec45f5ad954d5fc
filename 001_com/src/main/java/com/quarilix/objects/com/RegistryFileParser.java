package com.quarilix.objects.com;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * RegistryFileParser is a class which is used in order to extract COM class information from
 * registry dump files.
 *
 */
public class RegistryFileParser {

    /** The internal reader used by this parser. */
    private LineNumberReader reader;

    /** Parsed registry entries. Created on the first call to getEntries(). */
    private ComClassInfo entries[];

    /** Current registry entry. */
    private ComClassInfo currentEntry;

    /** Helper list for temporary storage of all entries. */
    private Vector entryList;

    /** The map of clsid to toolbox bitmap entries. */
    private Hashtable toolboxBitmaps;

    /** The map of clsid to misc status entries. */
    private Hashtable miscStatuses;

    /** The map of clsid's to entries. */
    private Hashtable entriesByClsid;

    private static final String CLSID_KEY = "\\CLSID = ";

    private static final String INPROC_SERVER_KEY = "\\InprocServer32 = ";

    private static final String THREADING_MODEL_KEY = "\\\"ThreadingModel\" = ";

    private static final String JAVA_CLASS_KEY = "\\\"JavaClass\" = ";

    private static final String CODE_BASE_KEY = "\\\"CodeBase\" = ";

    private static final String PROG_ID_KEY = "\\ProgID = ";

    private static final String TYPE_LIB_KEY = "\\TypeLib = ";

    private static final String VERSION_KEY = "\\Version = ";

    private static final String TOOLBOX_BITMAP_KEY = "\\ToolboxBitmap32 = ";

    private static final String MISC_STATUS_KEY = "\\MiscStatus\\1 = ";

    private static final String CLSID_GUID_PREFIX = "\\CLSID\\{";

    private static final String CLOSE_BRACE = "}";

    /**
     * <p>
     * Creates a new RegistryFileParser on the specified Reader object.
     *
     * @param aReader The Reader containing the RegFile.
     */
    public RegistryFileParser ( Reader aReader ) {

        // The line number wrapper is used to read the input one line at a time.
        reader = new LineNumberReader ( aReader );

    }

    /**
     * The file is parsed only once, on the first call. Later calls return the same cached array,
     * and the reader is not re-read.
     */
    public ComClassInfo[] getEntries () throws IOException {

        if ( entries == null ) {

            parseRegistry();

        }

        return entries;
    }

    public void close() throws IOException {
        reader.close();
    }

    private void parseRegistry() throws IOException {

        String current;

        toolboxBitmaps = new Hashtable();
        miscStatuses = new Hashtable();
        entriesByClsid = new Hashtable();
        entryList = new Vector();

        currentEntry = null;

        // PARSE THE REGISTRY
        while ( ( current = reader.readLine() ) != null ) {

            // Every line is matched against the keys in a fixed order, and a line counts only for
            // the first key it contains.
            parseLine ( current );

        }

        // Add the last entry, which was not added
        // during the parsing loop.
        if ( currentEntry != null ) {

            // An entry is stored only when the next CLSID line begins, so the final entry has to
            // be flushed here. A repeated CLSID replaces the earlier map entry, but both stay in
            // the list.
            entryList.addElement ( currentEntry );
            entriesByClsid.put ( currentEntry.getClsid(), currentEntry );

        }

        // Match the toolbox bitmap entries to the
        // entries with the same clsid.
        final Enumeration TOOLBOX_BITMAP_KEYS = toolboxBitmaps.keys();

        // Bitmap and status lines can appear before their CLSID entry, so they are gathered by
        // GUID and attached only after all entries are known. GUIDs with no matching entry are
        // dropped.
        while ( TOOLBOX_BITMAP_KEYS.hasMoreElements() ) {

            final String CLSID = ( String )TOOLBOX_BITMAP_KEYS.nextElement();

            final ComClassInfo ENTRY = ( ComClassInfo )entriesByClsid.get ( CLSID );

            if ( ENTRY != null ) {

                ENTRY.setToolboxBitmap ( ( String )toolboxBitmaps.get ( CLSID ) );

            }
        }

        // Match the MiscStatus entries to the
        // entries with the same clsid.
        final Enumeration MISC_STATUS_KEYS = miscStatuses.keys();

        while ( MISC_STATUS_KEYS.hasMoreElements() ) {

            final String CLSID = ( String )MISC_STATUS_KEYS.nextElement();

            final ComClassInfo ENTRY = ( ComClassInfo )entriesByClsid.get ( CLSID );

            if ( ENTRY != null ) {

                ENTRY.setMiscStatus ( ( String )miscStatuses.get ( CLSID ) );
                ENTRY.setMiscStatusPresent ( true );

            }
        }

        // Now convert the list into an array.
        entries = new ComClassInfo[ entryList.size() ];
        // The map lookups only match when the CLSID value text is identical to the braced GUID
        // taken from the key path.
        entryList.copyInto ( entries );

        // Release the temporary parsing state.
        currentEntry = null;
        entryList = null;

    }// END parseRegistry

    private static String extractGuid ( String aSubKey ) {

        String guid = null;

        // The index is moved back one place so that it points at the opening brace. When the
        // prefix is missing, -1 plus the length minus 1 is non-negative whenever the prefix has
        // more than one character, so OPEN_BRACE_INDEX can be valid even with no prefix present.
        final int OPEN_BRACE_INDEX = aSubKey.indexOf ( CLSID_GUID_PREFIX ) + CLSID_GUID_PREFIX.length() - 1;
        int closeBraceIndex = -1;

        if ( OPEN_BRACE_INDEX >= 0 ) {

            // The added 1 places the end just past the close brace, so the braces are kept in the
            // substring. When no brace is found the result is 0, which fails the next test.
            closeBraceIndex = aSubKey.indexOf ( CLOSE_BRACE, OPEN_BRACE_INDEX ) + 1;

            if ( closeBraceIndex > OPEN_BRACE_INDEX ) {

                guid = aSubKey.substring ( OPEN_BRACE_INDEX, closeBraceIndex );

            }
        }

        return guid;

    }

    private void parseLine ( String aLine ) {

        int lineStart;
        int index;

        // The CLSID line starts a new entry. Any other entry value line that comes before the
        // first CLSID line is skipped because currentEntry is null.
        if ( ( index = aLine.indexOf ( CLSID_KEY ) ) >= 0 ) {

            lineStart = index + CLSID_KEY.length();

            if ( currentEntry != null ) {

                entryList.addElement ( currentEntry );
                entriesByClsid.put ( currentEntry.getClsid(), currentEntry );

            }

            currentEntry = new ComClassInfo();

            currentEntry.setClsid ( aLine.substring ( lineStart ).trim() );

        } else
            if ( currentEntry == null && aLine.indexOf ( TOOLBOX_BITMAP_KEY ) < 0 && aLine.indexOf ( MISC_STATUS_KEY ) < 0 ) {

            // No entry exists yet to hold this value, so the line is skipped.

        } else
            if ( ( index = aLine.indexOf ( INPROC_SERVER_KEY ) ) >= 0 ) {

            lineStart = index + INPROC_SERVER_KEY.length();

            currentEntry.setInprocServer32 ( aLine.substring ( lineStart ).trim() );

        } else
            if ( ( index = aLine.indexOf ( THREADING_MODEL_KEY ) ) >= 0 ) {

            lineStart = index + THREADING_MODEL_KEY.length();

            currentEntry.setThreadingModel ( aLine.substring ( lineStart ).trim() );

        } else
            if ( ( index = aLine.indexOf ( JAVA_CLASS_KEY ) ) >= 0 ) {

            lineStart = index + JAVA_CLASS_KEY.length();

            currentEntry.setJavaClass ( aLine.substring ( lineStart ).trim() );

        } else
            if ( ( index = aLine.indexOf ( CODE_BASE_KEY ) ) >= 0 ) {

            lineStart = index + CODE_BASE_KEY.length();

            currentEntry.setCodeBase ( aLine.substring ( lineStart ).trim() );

        } else
            if ( ( index = aLine.indexOf ( PROG_ID_KEY ) ) >= 0 ) {

            lineStart = index + PROG_ID_KEY.length();

            currentEntry.setProgId ( aLine.substring ( lineStart ).trim() );

        } else
            if ( ( index = aLine.indexOf ( TYPE_LIB_KEY ) ) >= 0 ) {

            lineStart = index + TYPE_LIB_KEY.length();

            currentEntry.setTypeLib ( aLine.substring ( lineStart ).trim() );

        } else
            if ( ( index = aLine.indexOf ( VERSION_KEY ) ) >= 0 ) {

            lineStart = index + VERSION_KEY.length();

            currentEntry.setVersion ( aLine.substring ( lineStart ).trim() );

        } else
            if ( ( index = aLine.indexOf ( TOOLBOX_BITMAP_KEY ) ) >= 0 ) {

            lineStart = index + TOOLBOX_BITMAP_KEY.length();

            final String BITMAP_DIR = aLine.substring ( lineStart ).trim();

            // These lines are keyed by the GUID in their registry path, not by the current entry,
            // which is why they are mapped by GUID and resolved later.
            final String GUID_STR = extractGuid ( aLine );

            if ( GUID_STR != null ) {

                toolboxBitmaps.put ( GUID_STR, BITMAP_DIR );

            }
        } else
            if ( ( index = aLine.indexOf( MISC_STATUS_KEY ) ) >= 0 ) {

                lineStart = index + MISC_STATUS_KEY.length();

                final String MISC_STATUS = aLine.substring ( lineStart ).trim();

                final String GUID_STR = extractGuid ( aLine );

                if ( GUID_STR != null ) {

                    miscStatuses.put ( GUID_STR, MISC_STATUS );

                }
            }
    }

}
