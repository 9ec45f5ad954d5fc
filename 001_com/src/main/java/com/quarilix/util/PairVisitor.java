/*
 * Declares a package-private callback that receives two LicenseKeyException values in a single
 * call.
 */
package com.quarilix.util;

interface PairVisitor {
    void visitPair(LicenseKeyException a, LicenseKeyException b);
}
