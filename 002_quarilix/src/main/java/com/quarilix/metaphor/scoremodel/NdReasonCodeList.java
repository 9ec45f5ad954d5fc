/*
 * Serializable class with no members beyond its serial version identifier.
 */
package com.quarilix.metaphor.scoremodel;

import com.quarilix.util.NdSupportJavaClass;

import java.io.Serializable;

public class NdReasonCodeList implements  NdSupportJavaClass, Serializable {
    private static final long serialVersionUID = 6909716138889904147L;
}
