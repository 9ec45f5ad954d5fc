/*
 * Reads the registry's type library information into TypeLibInfo objects. The TypeLib key is
 * walked as a tree: each GUID subkey becomes a TypeLibEntry, its version subkeys become
 * VersionEntry objects, their hex subkeys become LcidEntry objects, and those hold PlatformEntry
 * objects whose first string value is the library path. loadInfos runs this walk once, on the
 * first call to any getter, keeping only win32 and win16 entries. It fills three caches together:
 * a full list, a displayable list and a lookup table. getInfosFor reads one GUID fresh, for every
 * platform, without touching the caches, and removeTypeLib deletes a GUID's key.
 */
package com.quarilix.objects.com.registry;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdWrappedRuntimeException;
import com.ms.com.ComFailException;
import com.ms.com._Guid;
import com.ms.lang.RegKey;
import com.ms.lang.RegKeyEnumValue;
import com.ms.lang.RegKeyEnumValueString;
import com.ms.lang.RegKeyException;
import com.ms.lang.RegQueryInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class provides access to type library information in the registry.
 */
public class NdComTypeLibRegistry {

    /**
     * Access bits are combined with OR; removeTypeLib asks for readAccess | writeAccess, which is
     * 3.
     */
    static final int readAccess = 1;
    static final int writeAccess = 2;
    static final int createAccess = 4;
    static final int deleteAccess = 8;

    /**
     * These three caches are assigned together in loadInfos, so allInfos being null is the only
     * test used for "not loaded yet".
     */
    private Hashtable infosByKey;    // Cache for searching.
    private Vector allInfos;        // Cache for returning.
    private Vector displayableInfos;// Also cache for returning.

    static {
        // The bundle name is derived from this class's package with dots turned into slashes. For
        // example, com.quarilix.objects.com.registry becomes
        // com/quarilix/objects/com/registry/NdDisplayableTypeLibraries.
        String className = NdComTypeLibRegistry.class.getName();

        // With no dot in the name, packName stays empty and the bundle name becomes
        // "/NdDisplayableTypeLibraries".
        int dotIndex = className.lastIndexOf('.');
        String packName = "";
        if (dotIndex > 0) packName = className.substring(0, dotIndex);
        CharSequence replaceThis = ".";
        CharSequence withThis = "/";
        packName = packName.replace(replaceThis, withThis);

        final String displayableBundleName = "NdDisplayableTypeLibraries";
        String bundleName = packName + "/" + displayableBundleName;

        // Each non-empty key of the bundle must parse as a GUID; the values are ignored and only
        // the keys' presence marks a library as displayable.
        try {
            final PropertyResourceBundle prb = (PropertyResourceBundle)ResourceBundle.getBundle(bundleName);
            displayableTypeLibs = new Hashtable();
            for (final Enumeration e = prb.getKeys(); e.hasMoreElements(); ) {
                final String key = (String)e.nextElement();
                if (key.length() > 0) {
                    final _Guid g = new _Guid(key);
                    NdComTypeLibRegistry.displayableTypeLibs.put(g, Boolean.TRUE);
                }
            }
        } catch (final Exception ex) {
            // Any failure is printed to standard error and rethrown, so class initialization fails
            // and the class cannot be used.
            final String durKey = "ExceptionReadDisplayableTypeLibrariesResourceFile";
            final String msg = NdStrings.formatString(durKey, bundleName, ex.toString());
            final String exMsg = NdStrings.formatString(durKey, bundleName, ex.toString());
            System.err.println(exMsg);
            throw new RuntimeException(msg);
        }
    }





    /**
     * Wraps the open registry key of one type library GUID; whoever creates it must call close
     * once its versions have been read.
     */
    private static class TypeLibEntry {
        private   RegKey key;
        private   _Guid guid;

        public TypeLibEntry(final RegKey key, final _Guid guid) {
            this.key = key;
            this.guid = guid;
        }

        public _Guid getGuid() { return guid; }

        public VersionEntry[] getVersions() {
            int n = 0;
            // If the key info cannot be read, n stays 0 and an empty array is returned.
            try { n = queryKeyInfo(key).subKeys; } catch (RegKeyException e) {}
            // Try to enumerate the sub keys of this GUID key, looking for sub keys that are names of
            // version numbers, such as "2.0" and "1.3".
            final Vector versions = new Vector(n);
            for (int i = 0; i < n; i ++) {
                final String key1;
                try { key1 = enumKeyName(key, i); }
                catch (final RegKeyException e) { continue; }
                // Version names are parsed as hex, for example "2.0" gives major 2 and minor 0,
                // "1.a" gives minor 10, ".5" gives major 0 and minor 5, and "3" gives major 3; a
                // name that is not hex is skipped.
                try {
                    short major = 0, minor = 0;
                    final int p = key1.indexOf(".");
                    if (p >= 0) {
                        if (p > 0) major = Short.parseShort(key1.substring(0, p), 16);
                        if (p + 1 < key1.length()) minor = Short.parseShort(key1.substring(p + 1), 16);
                    } else major = Short.parseShort(key1, 16);
                    try {
                        final RegKey k = new RegKey(key, key1, 1);
                        versions.addElement(new VersionEntry(k, major, minor));
                    } catch (RegKeyException e) {// ignore
                    }
                } catch (final NumberFormatException e) {// ignore
                }
            }
            final VersionEntry gs[] = new VersionEntry[versions.size()];
            versions.copyInto(gs);
            return gs;
        }

        public void close() { key.close(); }
    }

    /**
     * Holds one open version key and its parsed major and minor numbers; the version's flags, help
     * directory and LCID subkeys are read from the registry on each call.
     */
    private static class VersionEntry {
        private   RegKey key;
        private   short major, minor;

        public VersionEntry(final RegKey key, final short major, final short minor) {
            this.key = key;
            this.major = major;
            this.minor = minor;
        }

        public short getMajor() { return major; }

        public short getMinor() { return minor; }

        /**
         * Reads the first value of the FLAGS subkey as a hex string, so "6" gives 6; a missing
         * key, a non-string value or bad digits all give 0.
         */
        public int getFlags() {
            int flags = 0;
            try {
                final RegKey flagsKey = new RegKey(key, "FLAGS", 1);
                if (flagsKey.queryInfo().values > 0) {
                    final RegKeyEnumValue v = flagsKey.enumValue(0);
                    if (v instanceof RegKeyEnumValueString) {
                        flags = Integer.parseInt(((RegKeyEnumValueString)v).getValue(), 16);
                    }
                }
            } catch (final RegKeyException e) {
            } catch (final NumberFormatException e) {
            }
            return flags;
        }

        public LcidEntry[] getLcids() {
            int n = 0;
            try { n = queryKeyInfo(key).subKeys; } catch (RegKeyException e) {}
            // Try to enumerate the sub keys of this version key, looking for sub keys that are keys
            // of hex digits, such as "409" and "407".
            final Vector lcids = new Vector(n);
            for (int i = 0; i < n; i ++) {
                final String key1;
                try { key1 = enumKeyName(key, i); }
                catch (final RegKeyException e) { continue; }
                // The FLAGS and HELPDIR subkeys are passed over by name; any other name that does
                // not parse as hex is skipped, so "409" gives LCID 1033.
                if (!key1.equals("FLAGS") && !key1.equals("HELPDIR")) {
                    try {
                        final int lcid = Integer.parseInt(key1, 16);
                        try {
                            final RegKey regKey = new RegKey(key, key1, 1);
                            lcids.addElement(new LcidEntry(regKey, lcid));
                        } catch (final RegKeyException e) {// Ignore
                        }
                    } catch (final NumberFormatException e) {// Ignore
                    }
                }
            }
            final LcidEntry lcls[] = new LcidEntry[lcids.size()];
            lcids.copyInto(lcls);
            return lcls;
        }

        /**
         * Returns the version key's own first value when it is a string, and an empty string
         * otherwise.
         */
        public String getHelpDir() {
            String helpDir = "";
            try {
                if (queryKeyInfo(key).values > 0) {
                    final RegKeyEnumValue v = key.enumValue(0);
                    if (v instanceof RegKeyEnumValueString) helpDir = ((RegKeyEnumValueString)v).getValue();
                }
            } catch (final RegKeyException e) {}
            return helpDir;
        }

        public void close() { key.close(); }
    }

    /**
     * Holds one open LCID key together with its numeric LCID; each platform subkey under it is
     * opened as its own entry.
     */
    private static class LcidEntry {
        private   RegKey key;
        private   int lcid;

        public LcidEntry(final RegKey key, final int lcid) {
            this.key = key;
            this.lcid = lcid;
        }

        public int getLcid() { return lcid; }

        public PlatformEntry[] getPlatforms() {
            int n = 0;
            try { n = queryKeyInfo(key).subKeys; } catch (RegKeyException e) {}
            // Enumerate all sub keys of this LCID key; they name platforms such as "win32" and "win16".
            final Vector platforms = new Vector(n);
            // Platform names are kept as they are, with no filtering here; an index that cannot be
            // read or opened is skipped.
            for (int i = 0; i < n; i ++) {
                try {
                    final String key1 = key.enumKey(i);
                    final RegKey regKey = new RegKey(key, key1, 1);
                    platforms.addElement(new PlatformEntry(regKey, key1));
                } catch (final RegKeyException e) {
                }
            }
            final PlatformEntry pes[] = new PlatformEntry[platforms.size()];
            platforms.copyInto(pes);
            return pes;
        }

        public void close() { key.close(); }
    }

    private static class PlatformEntry {
        private   RegKey key;
        private   String name;

        public PlatformEntry(final RegKey key, final String name) {
            this.key = key;
            this.name = name;
        }

        public String getName() { return name; }

        /**
         * The path is the first value of the platform key when it is a string; otherwise null is
         * passed on to the TypeLibInfo.
         */
        public String getPath() {
            String path = null;
            try {
                if (queryKeyInfo(key).values > 0) {
                    final RegKeyEnumValue v = key.enumValue(0);
                    if (v instanceof RegKeyEnumValueString) path = ((RegKeyEnumValueString)v).getValue();
                }
            } catch (final RegKeyException e) {}
            return path;
        }

        public void close() { key.close(); }
    }



    private static final String win32Platform = "win32";
    private static final String win16Platform = "win16";
    private static final String macPlatform = "mac";
    private static final String alphaPlatform = "alpha";
    private static final String mipsPlatform = "mips";
    private static final String ppc32Platform = "ppc32";

    /**
     * loadInfos keeps only these two platforms; the entry chosen for each LCID is the first match
     * in registry enumeration order, not in this array's order.
     */
    private static final String platforms[] = { win32Platform, win16Platform };

    /**
     * Assigned only by the static block above; this declaration has no initializer, so nothing
     * resets it after the block has run.
     */
    private static Hashtable displayableTypeLibs;

    /**
     * Callers inside the entry classes treat a thrown RegKeyException as zero subkeys or values,
     * while readTypeLibEntries turns it into a RegistryException.
     */
    static RegQueryInfo queryKeyInfo(RegKey key) throws RegKeyException {
		if (key != null) {
			return key.queryInfo();
		}
        if (key != null) throw new RegKeyException();
        return key.queryInfo();
    }

    static String enumKeyName(RegKey key,int index) throws RegKeyException {
        if (key != null)
            return key.enumKey(index);

        if (key != null)
            throw new RegKeyException();

        return key.enumKey(index);
    }
	
    /**
     * Open failure is wrapped in an unchecked RegistryException, so every public method can throw
     * it.
     */
    private static RegKey openTypeLibKey(final int access) {
        try { return new RegKey(1, "TypeLib", access); }
        catch (final RegKeyException e) { throw new RegistryException(NdStrings.getString("ErrorOpeningTypeLibKey"), e); }
    }

    private static TypeLibEntry[] readTypeLibEntries() {
        final RegKey key = openTypeLibKey(1);
        int n = 0;
        try { n = queryKeyInfo(key).subKeys; }
        catch (final RegKeyException e) { throw new RegistryException(NdStrings.getString("ErrorReadingTypeLibKey"), e); }
        // Try to enumerate the sub keys of the TypeLib key, looking for GUID sub keys.
        final Vector typeLibs = new Vector(n);
        for (int i = 0; i < n; i ++) {
            final String key1;
            try {
                key1 = key.enumKey(i);
                // A braced GUID string, such as the ones in this package, is exactly 38 characters
                // long, so other names are skipped before parsing.
                if ((key1.length() != 38) || !key1.startsWith("{") || !key1.endsWith("}")) continue;
            } catch (final Exception e) {
				// This is an inner try/catch to catch the exceptions thrown by RegKey when it can't enumerate a key.
				if (NdDotNETLib.isDotNETSupportEnabled() || e instanceof RegKeyException) { continue; }
				// When .NET support is off, a checked exception that is not a RegKeyException is
				// wrapped and a runtime exception is rethrown; with .NET support on, every failure
				// only skips the index.
				if (e instanceof RuntimeException) throw (RuntimeException)e;
				throw new NdWrappedRuntimeException(e);
			}
            final _Guid guid;
            try { guid = new _Guid(key1); }
            catch (final ComFailException e) {
                if (e.getHResult() == 0x80070057)
                    continue; // E_INVALIDARG: not a valid GUID string -- skip
                throw e; // Rethrow
            }
            catch (final NumberFormatException e) {
				// skip			
                continue;
            }
            // A GUID subkey that cannot be opened is left out without an error.
            try { typeLibs.addElement(openTypeLib(key, guid)); }
            catch (final RegKeyException e) {
				// skip							
            }
        }
        // The parent key is closed here; the returned entries keep their own child keys open until
        // loadInfos closes each of them.
        key.close();
        final TypeLibEntry tles[] = new TypeLibEntry[typeLibs.size()];
        typeLibs.copyInto(tles);
        return tles;
    }

    private static TypeLibEntry openTypeLib(final RegKey key, final _Guid guid) throws RegKeyException {
        final RegKey k = new RegKey(key, guid.toString(), 1);
        return new TypeLibEntry(k, guid);
    }

    private void loadInfos() {
        final TypeLibEntry tles[] = readTypeLibEntries();
        final int n = tles.length;
        allInfos = new Vector(n);
        displayableInfos = new Vector(n);
        // The table's capacity is at least 1, even when no type libraries are found.
        infosByKey = new Hashtable(Math.max(n, 1));
        for (int i = 0; i < n; i ++) {
            final TypeLibEntry tle = tles[i];
            final Vector win32Infos = getWin32Infos(tle);
            for (int j = 0, m = win32Infos.size(); j < m; j ++) addInfo((TypeLibInfo)win32Infos.elementAt(j));
            // Each GUID key is closed once all of its infos have been collected.
            tle.close();
        }
    }

    private Vector getWin32Infos(final TypeLibEntry tle) {
        return collectInfos(tle, platforms);
    }

    private Vector getAllInfosOf(final TypeLibEntry tle) {
        return collectInfos(tle, null);
    }

    /**
     * With a platform list, at most one TypeLibInfo is built per LCID, the first platform whose
     * name matches; with null, one is built for every platform. Help directory and flags are
     * reread from the registry for each info.
     */
    private Vector collectInfos(final TypeLibEntry tle, final String allowedPlatforms[]) {
        final Vector infos = new Vector();
        final VersionEntry versions[] = tle.getVersions();
        for (int i = 0, n = versions.length; i < n; i ++) {
            final VersionEntry ve = versions[i];
            final LcidEntry lids[] = ve.getLcids();
            for (int j = 0, m = lids.length; j < m; j ++) {
                final LcidEntry lcid = lids[j];
                final PlatformEntry platforms1[] = lcid.getPlatforms();
                for (int k = 0, p = platforms1.length; k < p; k ++) {
                    TypeLibInfo tli = null;
                    final PlatformEntry platform = platforms1[k];
                    if (allowedPlatforms != null) {
                        for (int j2 = 0; j2 < allowedPlatforms.length; j2 ++) {
                            if (platform.getName().equals(allowedPlatforms[j2])) {
                                tli = new TypeLibInfo(tle.getGuid(), ve.getMajor(), ve.getMinor(), lcid.getLcid(), ve.getHelpDir(), platform.getPath(), ve.getFlags());
                                break;
                            }
                        }
                    } else
                        tli = new TypeLibInfo(tle.getGuid(), ve.getMajor(), ve.getMinor(), lcid.getLcid(), ve.getHelpDir(), platform.getPath(), ve.getFlags());
                    // Every platform key is closed whether or not it matched.
                    platform.close();
                    if (tli != null) {
                        infos.addElement(tli);
                        // Leaves the platform loop once one platform has matched, so the next LCID
                        // is handled.
                        if (allowedPlatforms != null) break; // Want only one.
                    }
                }
                lcid.close();
            }
            ve.close();
        }
        return infos;
    }

    /**
     * If two infos compare equal as keys, the table keeps the later one, but both stay in allInfos
     * and may both appear in the displayable list.
     */
    private void addInfo(final TypeLibInfo tli) {
        infosByKey.put(tli, tli);
        allInfos.addElement(tli);
        final _Guid guid = tli.getGuid();
        // A library is displayable if its GUID is listed in the resource bundle, or otherwise if
        // it is neither hidden nor restricted.
        if (displayableTypeLibs.containsKey(guid) || (!tli.isHidden() && !tli.isRestricted())) displayableInfos.addElement(tli);
    }

    /**
     * A new array is built on each call; the TypeLibInfo elements themselves are shared with the
     * cache.
     */
    public TypeLibInfo[] getAllTypeLibInfos() {
        if (allInfos == null) loadInfos();
        final TypeLibInfo infos[] = new TypeLibInfo[allInfos.size()];
        allInfos.copyInto(infos);
        return infos;
    }

    public TypeLibInfo[] getDisplayableTypeLibInfos() {
        if (allInfos == null) loadInfos();
        final TypeLibInfo infos[] = new TypeLibInfo[displayableInfos.size()];
        displayableInfos.copyInto(infos);
        return infos;
    }

    /**
     * Looks up with a TypeLibInfo.Key built from the same four values, against the entries stored
     * by addInfo; null means no win32 or win16 entry was found for that combination.
     */
    public TypeLibInfo findInfo(final _Guid guid, final short major, final short minor, final int lcid) {
        if (allInfos == null) loadInfos();
        return (TypeLibInfo)infosByKey.get(new TypeLibInfo.Key(guid, major, minor, lcid));
    }

    /**
     * Returns null when the GUID's key cannot be opened; otherwise it returns an array, possibly
     * empty, covering every platform rather than only win32 and win16.
     */
    public TypeLibInfo[] getInfosFor(final String guid) {
        TypeLibInfo infos[] = null;
        final RegKey key = openTypeLibKey(1);
        try {
            final TypeLibEntry tle = openTypeLib(key, new _Guid(guid));
            final Vector v = getAllInfosOf(tle);
            tle.close();
            infos = new TypeLibInfo[v.size()];
            v.copyInto(infos);
        } catch(final RegKeyException e) {}
        key.close();
        return infos;
    }

    /**
     * Deleting a GUID that is not registered does nothing; a registry failure is reported with the
     * GUID in the message.
     */
    public void removeTypeLib(final String guid) {
        final RegKey key = openTypeLibKey(readAccess | writeAccess);
        try { if (ComRegistry.keyExists(key, guid)) ComRegistry.deleteKey(key, guid); }
        catch (final RegKeyException e) {
            final String msg = NdStrings.formatString("ErrorOpeningTypeLibraryKey", guid);
            throw new RegistryException(msg, e);
        }
        key.close();
    }
}
