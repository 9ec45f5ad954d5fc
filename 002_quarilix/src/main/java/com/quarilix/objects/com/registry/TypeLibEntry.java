/*
 * Describes one registered type library: its identity (GUID, major and minor version, locale id)
 * plus its help directory, file path and flag bits. Equality and hashing go through a nested Key
 * built from the four identity fields, created on first use. Two entries with different files or
 * help directories therefore still compare equal when their identity matches, and a Key and an
 * entry can be compared in either direction.
 */
package com.quarilix.objects.com.registry;

import com.ms.com._Guid;

public class TypeLibEntry
{

    private _Guid guid;
    private String helpDir;
    private int lcid;
    private short versionMajor;
    private short versionMinor;
    private String file;
    private int flags;
    private Key key;

    public TypeLibEntry(_Guid guid, short versionMajor, short versionMinor, int lcid, String helpDir,
                        String file, int flags)
    {
        this.guid = guid;
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        this.lcid = lcid;
        this.helpDir = helpDir;
        this.file = file;
        this.flags = flags;
    }

    /**
     * Built on first use and cached; reuse is valid because no method here changes the identity
     * fields after construction.
     */
    Key getKey()
    {
        if (null == key)
        {
            key = new Key(guid, versionMajor, versionMinor, lcid);
        }
        return key;
    }

    public static class Key
    {

        private _Guid guid;
        private int lcid;
        private short versionMajor;
        private short versionMinor;

        public Key(_Guid guid, short versionMajor, short versionMinor, int lcid)
        {
            this.guid = guid;
            this.lcid = lcid;
            this.versionMajor = versionMajor;
            this.versionMinor = versionMinor;
        }

        /**
         * Hashes the GUID alone, which is consistent with equals because equal keys share a GUID.
         * Keys that differ only in version or lcid land in the same bucket but stay unequal.
         */
        public int hashCode()
        {
            return this.guid.hashCode();
        }

        public boolean equals(Object o)
        {
            boolean isEquals = false;
            if (null != o)
            {
                if (o instanceof Key)
                {
                    Key key = (Key) o;
                    // must have same lcid, version, guid
                    isEquals = (this.lcid == key.lcid
                            && this.versionMajor == key.versionMajor
                            && this.versionMinor == key.versionMinor
                            && this.guid.equals(key.guid));
                }
                else if (o instanceof TypeLibEntry)
                {
                    // Lets a Key equal a TypeLibEntry with the same identity. This mirrors
                    // TypeLibEntry.equals, which delegates to its Key and so accepts either type.
                    isEquals = ((TypeLibEntry) o).getKey().equals(this);
                }
            } // if not null
            return isEquals;
        } // equals
    } // class Key

    public int hashCode()
    {
        return getKey().hashCode();
    }

    public boolean equals(Object o)
    {
        return getKey().equals(o);
    }

    public _Guid getGuid()
    {
        return this.guid;
    }

    public int getLcid()
    {
        return this.lcid;
    }

    public short getVersionMajor()
    {
        return this.versionMajor;
    }

    public short getVersionMinor()
    {
        return this.versionMinor;
    }

    public boolean isHidden()
    {
        // Tests the bit with value 4. For example, flags 5 has bits 4 and 1 set, so the entry is
        // both hidden and restricted.
        boolean retVal = false;
        // hidden flag bit
        if ((this.flags & 4) != 0)
        {
            retVal = true;
        }
        return retVal;
    }

    public boolean isRestricted()
    {
        // Tests the bit with value 1; flags 4 gives false here but true from isHidden.
        boolean retVal = false;
        // restricted flag bit
        if ((this.flags & 1) != 0)
        {
            retVal = true;
        }
        return retVal;
    }

    public String getHelpDir()
    {
        return this.helpDir;
    }

    public String getFile()
    {
        return this.file;
    }
}
