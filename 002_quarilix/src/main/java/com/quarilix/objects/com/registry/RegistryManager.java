/*
 * Reads and edits two registry areas under the Code Store Database key: Distribution Units, with
 * one subkey per installed product, and the Java Packages tree, with one key per package name
 * segment. Read methods turn keys into ProductInfo and DistributionInfo objects.
 * buildComponentRegistration joins a product's packages with their files, COM class GUIDs and type
 * libraries into a ComponentRegistration. unregisterComponentAndFiles uses that registration to
 * remove classes, type libraries, files and package keys before deleting the product's own key.
 * All members are static and keep no state between calls.
 */
package com.quarilix.objects.com.registry;

import com.quarilix.objects.com.ComponentEntry;
import com.quarilix.objects.com.DistributionInfo;
import com.quarilix.objects.com.ProductInfo;
import com.quarilix.util.NdWrappedRuntimeException;
import com.ms.lang.RegKey;
import com.ms.lang.RegKeyException;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class RegistryManager
{

    /**
     * Lookups reach Distribution Units through openDistributionUnits with access value 1.
     * unregisterComponentAndFiles passes 3 instead, for the handle it later deletes a subkey from.
     */
    private static RegKey openDistributionUnitsKey(int access) throws RegKeyException
    {
        return new RegKey(2,
                "SOFTWARE\\Microsoft\\Code Store Database\\Distribution Units", access);
    }

    private static RegKey openDistributionUnits() throws RegKeyException
    {
        return openDistributionUnitsKey(1);
    }

    /**
     * Same pattern for the Java Packages tree: lookups use access value 1, and only the
     * package-key deletion in unregisterComponentAndFiles uses 3.
     */
    private static RegKey openJavaPackagesKey(int access) throws RegKeyException
    {
        return new RegKey(2,
                "SOFTWARE\\Microsoft\\Code Store Database\\Global Namespace\\Java Packages", access);
    }

    private static RegKey openJavaPackages() throws RegKeyException
    {
        return openJavaPackagesKey(1);
    }

    /**
     * StringTokenizer drops empty pieces, so "a;;b;" yields {"a", "b"}, and an empty string yields
     * an empty array, never null.
     */
    private static String[] splitList(String list)
    {
        StringTokenizer tok = new StringTokenizer(list, ";");
        Vector v = new Vector();
        while (tok.hasMoreTokens())
        {
            v.addElement(tok.nextToken());
        }
        String[] members = new String[v.size()];
        v.copyInto(members);
        return members;
    }

    /**
     * Returns null for a key with no values, which is how callers skip keys that hold only
     * subkeys. Otherwise a missing BeansList or GuidList stays null rather than becoming an empty
     * array, and any other missing value is passed on as null.
     */
    private static DistributionInfo readComponent(String fullName, RegKey key)
            throws RegKeyException
    {
        DistributionInfo dist = null;
        if (key.queryInfo().values > 0)
        {
            String[] beans = null;
            String tmp = key.getStringValue("BeansList", null);
            if (tmp != null)
            {
                beans = splitList(tmp);
            }
            String[] guids = null;
            tmp = key.getStringValue("GuidList", null);
            if (tmp != null)
            {
                guids = splitList(tmp);
            }
            dist = new DistributionInfo(fullName,
                    key.getStringValue("Capabilities", null),
                    key.getStringValue("DistributionUnit", null),
                    key.getStringValue("Path", null),
                    key.getStringValue("Signer", null),
                    beans,
                    guids);
        }
        return dist;
    }

    private static void collectComponents(Vector dists, String parentName, RegKey key)
            throws RegKeyException
    {
        // Depth-first walk: each child's own entry is added before its descendants, so a parent
        // package precedes its subpackages in the result.
        int subKeyCount = key.queryInfo().subKeys;
        for (int i = 0; i < subKeyCount; i++)
        {
            String shortName = key.enumKey(i);
            String fullName = shortName;
            if (parentName != null)
            {
                // Builds the dotted name from the key path; for example, parent "a.b" and child
                // "c" give "a.b.c". At the top level parentName is null, so no leading dot
                // appears.
                fullName = parentName + "." + shortName;
            }
            RegKey child = new RegKey(key, shortName, 1);
            DistributionInfo dist = readComponent(fullName, child);
            if (dist != null)
            {
                dists.addElement(dist);
            }
            collectComponents(dists, fullName, child);
            // Closed only after the recursive call, because that call still enumerates this key's
            // subkeys.
            child.close();
        }
    }

    /**
     * Returns every key in the whole Java Packages tree that carries values, in depth-first order.
     * An empty tree gives an empty array.
     */
    public static DistributionInfo[] getRegisteredComponents() throws RegKeyException
    {

        RegKey javaPackages = openJavaPackages();

        Vector all = new Vector();
        collectComponents(all, null, javaPackages);
        javaPackages.close();
        DistributionInfo[] components = new DistributionInfo[all.size()];
        all.copyInto(components);
        return components;
    }

    private static ProductInfo readInstalledComponent(RegKey key, String name) throws RegKeyException
    {
        // The key's unnamed default value is taken as the install value; if it is missing, this is
        // null.
        String install = key.getStringValue("", null);
        String azSubdir = key.getStringValue("Installer", null);
        int maybe = key.getIntValue("SystemComponent", 0);
        boolean isSystem = false;
        // Only a positive SystemComponent counts as set. An absent value defaults to 0, and zero
        // or negative values both give false.
        if (maybe > 0)
        {
            isSystem = true;
        }

        // Unlike Contains\Java below, these two subkeys are read without a catch, so a
        // RegKeyException from opening or reading either one propagates to the caller.
        RegKey distInfo = new RegKey(key, "DownloadInformation", 1);
        String codebase = distInfo.getStringValue("CODEBASE", null);
        String osd = distInfo.getStringValue("OSD", null);
        String inf = distInfo.getStringValue("INF", null);
        distInfo.close();

        RegKey installedVersion = new RegKey(key, "InstalledVersion", 1);
        String versionInfo = installedVersion.getStringValue("", null);
        installedVersion.close();

        String[] packages = null;
        try
        {
            // Package names are the value names of this key, not its data. If the key is absent,
            // the exception is swallowed and packages stays null.
            RegKey javaPackages = new RegKey(key, "Contains\\Java", 1);
            int count = javaPackages.queryInfo().values;
            packages = new String[count];
            for (int j = 0; j < count; j++)
            {
                packages[j] = javaPackages.enumValue(j).getName();
            }
            javaPackages.close();
        }
        catch (RegKeyException ne)
        {
            // forget about it - no such key
        }

        return new ProductInfo(name, install, azSubdir, isSystem, codebase, versionInfo, osd, inf, packages);
    }

    private static ProductInfo[] readAllInstalledComponents() throws RegKeyException
    {
        // Produces one ProductInfo per Distribution Units subkey, in enumeration order. The array
        // is sized from the subkey count read before the loop.
        RegKey distUnits = openDistributionUnits();
        int count = distUnits.queryInfo().subKeys;
        ProductInfo[] prods = new ProductInfo[count];
        String name;
        RegKey prod;
        for (int i = 0; i < count; i++)
        {
            name = distUnits.enumKey(i);
            prod = new RegKey(distUnits, name, 1);
            prods[i] = readInstalledComponent(prod, name);
            prod.close();
        }
        distUnits.close();
        return prods;
    }

    public static ProductInfo[] getJavaComponents() throws RegKeyException
    {
        // Makes two passes over the same array. The first counts products whose hasPackages is
        // true so the result is sized exactly; the second copies them in order. For example, five
        // products with packages at positions 1 and 3 give a two-element array holding those two.
        ProductInfo[] all = readAllInstalledComponents();
        int len = all.length;
        int count = 0;
        for (int i = 0; i < len; i++)
        {
            // count first to figure out how large of an array to build
            if (all[i].hasPackages())
            {
                count++;
            }
        }
        ProductInfo[] comps = new ProductInfo[count];
        int index = 0;
        for (int i = 0; i < len; i++)
        {
            if (all[i].hasPackages())
            {
                comps[index] = all[i];
                index++;
            }
        }
        return comps;
    }

    public static void setSystemComponent(String guid, boolean bSystem) throws RegKeyException
    {
        RegKey distUnits = openDistributionUnits();
        RegKey distUnit = null;
        try
        {
            // Opened with access value 2 for the setValue below. If the GUID has no subkey, the
            // parent is closed first, and the checked RegKeyException is wrapped in the runtime
            // NdWrappedRuntimeException with a message formatted from the flag and the GUID.
            distUnit = new RegKey(distUnits, guid, 2);
        }
        catch (RegKeyException rke)
        {
            distUnits.close();

            throw new NdWrappedRuntimeException(NdStrings.formatString("UnableToSetSystemFlag",
                                                                       String.valueOf(bSystem),
                                                                       guid),
                                                rke);
        }
        // Stored as 1 or 0; readInstalledComponent reads it back as true only for values above
        // zero.
        int value = 0;
        if (bSystem)
        {
            value = 1;
        }
        distUnit.setValue("SystemComponent", value);
        distUnit.close();
        distUnits.close();
    }

    public static DistributionInfo[] getComponentEntries(ProductInfo info) throws RegKeyException
    {
        RegKey javaPackages = openJavaPackagesKey(1);
        Vector v = new Vector();
        String jPkg;
        String packagePath;
        RegKey dist;
        DistributionInfo distInfo;
        // Visits only the product's own packages rather than walking the tree. Each dotted name
        // maps to a nested key, e.g. "a.b.c" opens a\b\c. The dotted name becomes the entry's
        // name, matching the naming used by collectComponents.
        String[] packages = info.getPackages();
        int count = packages.length;
        for (int i = 0; i < count; i++)
        {
            jPkg = packages[i];
            packagePath = jPkg.replace('.', '\\');
            dist = new RegKey(javaPackages, packagePath, 1);
            distInfo = readComponent(jPkg, dist);
            // Package keys without values are left out, so the result can be shorter than the
            // package list.
            if (distInfo != null)
            {
                v.addElement(distInfo);
            }
            dist.close();
        }
        javaPackages.close();

        DistributionInfo[] allInfos = new DistributionInfo[v.size()];
        v.copyInto(allInfos);
        return allInfos;
    }

    public static ComponentRegistration buildComponentRegistration(ProductInfo info) throws RegKeyException
    {

        DistributionInfo[] infos = getComponentEntries(info);
        // These Hashtables act as sets keyed by path or GUID, so duplicates across packages
        // collapse; for example, two packages naming the same classpath file give one classpath
        // entry. Only the keys are read later, and output order follows Hashtable enumeration, not
        // registry order.
        Hashtable capFiles = new Hashtable();
        Hashtable classBases = new Hashtable();
        Hashtable signers = new Hashtable();

        Hashtable classes = new Hashtable();

        DistributionInfo di;
        String[] guids;
        String file;
        int length = infos.length;
        for (int i = 0; i < length; i++)
        {

            di = infos[i];

            file = di.getCapabilities();
            if (file != null)
            {
                capFiles.put(file, di);
            }

            file = di.getClasspath();
            if (file != null)
            {
                classBases.put(file, di);
            }

            file = di.getSigner();
            if (file != null)
            {
                signers.put(file, di);
            }
            // add guids
            guids = di.getGuids();
            // getGuids can be null when GuidList is absent. In that case there are no guids to add.
            for (int j = 0; guids != null && j < guids.length; j++)
            {
                classes.put(guids[j], di);
            }
        }

        Vector v = new Vector();
        Hashtable tlbFiles = new Hashtable();
        ComponentEntry ce;
        for (Enumeration e = classes.keys(); e.hasMoreElements();
                )
        {

            try
            {
                // nextElement is evaluated before the lookup can throw, so a GUID with no
                // registered class is skipped and the loop still advances. Each found entry's path
                // is collected once, so every type-library lookup below runs once per distinct
                // path.
                ce = ComRegistry.getComponentEntryForGuid((String) e.nextElement());
                v.addElement(ce);
                tlbFiles.put(ce.getPath(), ce);
            }
            catch (RegKeyException rke)
            {
                // ignore exception - no Java class registered for guid
            }
        }

        Vector typeLibVector = new Vector();
        TypeLibEntry[] tles;
        int tlSize;

        NdComTypeLibRegistry tlbReg = new NdComTypeLibRegistry();

        for (Enumeration e = tlbFiles.keys(); e.hasMoreElements();
                )
        {

            // A path can map to several TypeLibEntry records or to null; null is skipped.
            tles = tlbReg.getInfosFor((String) e.nextElement());
            if (tles != null)
            {
                typeLibVector.addElement(tles);
            }
        }

        String[] myCapsFiles = new String[capFiles.size()];
        Enumeration e = capFiles.keys();
        int index = 0;
        while (e.hasMoreElements())
        {
            myCapsFiles[index] = (String) e.nextElement();
            index++;
        }

        String[] myClasspaths = new String[classBases.size()];
        e = classBases.keys();
        index = 0;
        while (e.hasMoreElements())
        {
            myClasspaths[index] = (String) e.nextElement();
            index++;
        }

        String[] mySigners = new String[signers.size()];
        e = signers.keys();
        index = 0;
        while (e.hasMoreElements())
        {
            mySigners[index] = (String) e.nextElement();
            index++;
        }

        ComponentEntry[] myClasses = new ComponentEntry[v.size()];
        v.copyInto(myClasses);

        // see how many type lib entries there are
        tlSize = typeLibVector.size();
        // Counts all entries first so the flat array is sized exactly, then copies each group in
        // vector order. For example, groups of 2 and 3 entries give a 5-element array with the
        // first group at indexes 0 and 1.
        int total = 0;
        for (int i = 0; i < tlSize; i++)
        {
            total += ((TypeLibEntry[]) typeLibVector.elementAt(i)).length;
        }

        TypeLibEntry[] myTypeLibs = new TypeLibEntry[total];
        total = 0;
        for (int i = 0; i < tlSize; i++)
        {
            tles = (TypeLibEntry[]) typeLibVector.elementAt(i);
            for (int j = 0; j < tles.length; j++)
            {
                myTypeLibs[total] = tles[j];
                total++;
            }
        }

        return new ComponentRegistration(info,
                myCapsFiles,
                myClasspaths,
                mySigners,
                myClasses,
                myTypeLibs);
    }

    /**
     * Returns the result of File.delete, which is false when the file is missing or cannot be
     * removed. A failure is recorded only when a list is supplied, and no exception is thrown.
     */
    private static boolean deleteFile(String file, Vector cannotDelete)
    {
        File f = new File(file);
        boolean deleted = f.delete();
        if (!deleted && cannotDelete != null)
        {
            cannotDelete.addElement(file);
        }
        return deleted;
    }

    private static void deleteFiles(String[] files, Vector cannotDelete)
    {
        int fileCount = files.length;
        for (int i = 0; i < fileCount; i++)
        {
            // The per-file result is ignored; failures appear only in cannotDelete.
            deleteFile(files[i], cannotDelete);
        }
    }

    /**
     * Passing null means files that cannot be deleted are neither reported nor treated as errors.
     */
    public static ComponentRegistration unregisterComponent(String componentId) throws RegKeyException
    {

        // no list collecting the files that cannot be deleted
        return unregisterComponentAndFiles(componentId, null);
    }

    public static ComponentRegistration unregisterComponentAndFiles(String componentId, Vector cannotDelete)
            throws RegKeyException
    {

        ComponentRegistration finalToReturn = null;
        // Opened with access value 3 and held until the end, because the component's subkey is
        // deleted through this handle last.
        RegKey distUnits = openDistributionUnitsKey(3);
        RegKey regComp;
        try
        {
            // A componentId with no subkey makes the method return null instead of throwing, so
            // callers must check for null.
            regComp = new RegKey(distUnits, componentId, 1);
        }
        catch (RegKeyException e)
        {
            // most likely, the component can't be opened (doesn't exist)
            // if that is the case, return early
            distUnits.close();
            return finalToReturn;
        }
        ProductInfo info = readInstalledComponent(regComp, componentId);
        regComp.close();

        // Everything to remove is gathered before anything is deleted, because building the
        // registration reads package keys and class registrations that the later steps erase.
        ComponentRegistration toReturn = buildComponentRegistration(info);

        // unregister the Java classes
        ComponentEntry[] classes = toReturn.getJavaClasses();
        for (int i = 0; i < classes.length; i++)
        {
            ComRegistry.unregisterClass(classes[i]);
        }

        NdComTypeLibRegistry reg = new NdComTypeLibRegistry();
        TypeLibEntry[] tlEntries = toReturn.getTypeLibraries();
        int tlCount = tlEntries.length;

        for (int i = 0; i < tlCount; i++)
        {
            // Each type library is unregistered by its GUID string, then its file is deleted, with
            // failures going to cannotDelete.
            reg.removeTypeLib(tlEntries[i].getGuid().toString());

            // delete the type library file as well
            deleteFile(tlEntries[i].getFile(), cannotDelete);
        }

        deleteFiles(toReturn.getClasspaths(), cannotDelete);
        deleteFiles(toReturn.getCapabilities(), cannotDelete);
        deleteFiles(toReturn.getSigners(), cannotDelete);

        String[] jpkgs = info.getPackages();
        int pkgCount = jpkgs.length;
        // if there are Java packages registered, remove them
        if (pkgCount > 0)
        {
            RegKey jPckgs = openJavaPackagesKey(3);
            // go from a dotted package name to one key per package part
            String[] keys = new String[pkgCount];
            // The first pass clears the children of every package key that has any, so the second
            // pass can delete each package key itself. A key that still reports subkeys in the
            // second pass is left in place.
            for (int i = 0; i < pkgCount; i++)
            {
                keys[i] = jpkgs[i].replace('.', '\\');
                if (ComRegistry.keyHasSubKeys(jPckgs, keys[i]))
                {
                    ComRegistry.deleteSubKeys(jPckgs, keys[i]);
                }
            }
            // now delete the leaves of the packages hierarchy
            for (int i = 0; i < pkgCount; i++)
            {
                if (!ComRegistry.keyHasSubKeys(jPckgs, keys[i]))
                {
                    ComRegistry.deleteKey(jPckgs, keys[i]);
                }
            }
            jPckgs.close();
        }
        // The product's own Distribution Units entry is removed last, after its classes, files and
        // package keys.
        ComRegistry.deleteSubKey(distUnits, componentId);
        distUnits.close();

        // The returned registration lists everything that was targeted, including files that could
        // not be deleted.
        return toReturn;
    }
}
