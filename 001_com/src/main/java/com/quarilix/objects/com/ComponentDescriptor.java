/*
 * Holds the descriptive strings and the bean and GUID lists of one component. The constructor and
 * the array getters copy the arrays, so neither the caller's array nor a returned array shares
 * storage with the stored one. toString builds a multi-line summary. Each field goes on a
 * tab-indented line formatted by NdStrings.formatOne with a label.
 */
package com.quarilix.objects.com;

public class ComponentDescriptor {	
private String name;
private String capabilities;
private String distributionUnit;
private String classpath;
private String signer;
private String[] beans;
private String[] guids;

public ComponentDescriptor(String name, 
                           String capabilities,
                           String distributionUnit,
                           String classpath,
                           String signer,
                           String[] beans,
                           String[] guids) {

    this.name = name;
    this.capabilities = capabilities;
    this.distributionUnit = distributionUnit;
    this.classpath = classpath;
    this.signer = signer;

    // A null array becomes an empty one, so the getters and toString can read length without a
    // null check.
    if (beans == null) {
        this.beans = new String [0];
    }
    else {
        // Copying means later changes to the caller's array do not reach this descriptor.
        this.beans = new String [beans.length];
        System.arraycopy(beans, 0, this.beans, 0, beans.length);
    }

    if (guids == null) {
        this.guids = new String [0];
    }
    else {
        this.guids = new String [guids.length];
        System.arraycopy(guids, 0, this.guids, 0, guids.length);
    }

}


public String getName() {
    return name;
}


public String getCapabilities() {
    return capabilities;
}

public String getDistributionUnit() {
    return distributionUnit;
}	

public String getClasspath() {
    return classpath;
}

public String getSigner() {
    return signer;
}

/**
 * A fresh copy is returned on each call, so changing the result leaves the stored beans as they
 * were.
 */
public String[] getBeans() {
    String[] tmp = new String [beans.length];
    System.arraycopy(beans, 0, tmp, 0, beans.length);
    return tmp;
}


public String[] getGuids() {
    String[] tmp = new String [guids.length];
    System.arraycopy(guids, 0, tmp, 0, guids.length);
    return tmp;
}


@Override
public String toString() {
    StringBuffer buff = new StringBuffer(name);
    buff.append("\n\t");
    buff.append(NdStrings.formatOne("DistributionUnit",distributionUnit));
    buff.append("\n\t");
    buff.append(NdStrings.formatOne("Classpath", classpath));
    buff.append("\n\t");
    buff.append(NdStrings.formatOne("Capabilities", capabilities));
    buff.append("\n\t");
    buff.append(NdStrings.formatOne("Signer", signer));
	
    // For beans {"A","B"}, the line holds the Beans label formatted with "A", followed by ";B". An
    // empty array adds no Beans line.
    int count = beans.length;
    if (count > 0) {
  
        buff.append("\n\t");
        buff.append(NdStrings.formatOne("Beans", beans[0]));
        for (int i = 1; i < count; i++) {
            buff.append(";");
            buff.append(beans[i]);
        }
    }
	
    // Same rule as for beans: the first GUID is formatted with its label, and the rest are
    // appended after ";".
    count = guids.length;
    if (count > 0) {
        buff.append("\n\t");
        buff.append(NdStrings.formatOne("Guids", guids[0]));
        for (int i = 1; i < count; i++) {
            buff.append(";");
            buff.append(guids[i]);
        }
    }
    return buff.toString();
}


}
