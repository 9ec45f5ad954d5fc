/*
 * Collects, in declaration order, the column infos that a mapped class marks as database keys, and
 * keeps them in an array that is serialized while the owning NdDbMapClass is transient. On
 * deserialization the owner is restored only when the input stream itself implements NdDbMapClassI
 * and can supply it; otherwise getMapClass returns null after reading.
 */
package com.quarilix.objects.jdbc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DbMapKeyColumns implements Serializable {
    static final long serialVersionUID = 6394777663268726761L;

    private transient NdDbMapClass mapClass;
    private NdDbMapColInfo[] keyColInfos;

    public DbMapKeyColumns(NdDbMapClass mapClass) {
        this.mapClass = mapClass;
        buildKeyColInfos();
    }

    private void buildKeyColInfos() {
        NdDbMapClassInfo  mapClassInfo = mapClass.getMapClassInfo();
        NdDbMapColInfo[]  mapColInfos  = mapClassInfo.getMapColInfos();
        int               keyCount     = 0;

        // Two passes: the first counts key columns so the array is sized exactly, and the second
        // fills it in the same order. With no key columns the array is empty, not null.
        for(int i = 0; i < mapColInfos.length; i++) {
            if(mapColInfos[i].isDbColKey()) {
                keyCount++;
            }
        }
        keyColInfos = new NdDbMapColInfo[keyCount];

        if(keyCount > 0) {
            int           keyIndex = 0;
            for(int i = 0; i < mapColInfos.length; i++) {
                if(mapColInfos[i].isDbColKey()) {
                    keyColInfos[keyIndex++] = mapColInfos[i];
                }
            }
        }
    }

    public NdDbMapClass getMapClass() {
        return mapClass;
    }

    public int getKeyColInfoCount() {
        return keyColInfos.length;
    }

    public NdDbMapColInfo getKeyColInfo(int aIndex) {
        return keyColInfos[aIndex];
    }

    private void readObject(ObjectInputStream aStream) throws IOException,
            ClassNotFoundException {
        if(aStream instanceof NdDbMapClassI) {
            mapClass= ((NdDbMapClassI)aStream).getDbMapClass();
        }
        aStream.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream aStream) throws IOException {
        aStream.defaultWriteObject();
    }
}
