/*
 * Supplies the array of weighted reason items that a calculator reads.
 */
package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;

public interface NdReasonSource extends NdVisibleSupportJavaClass {
    public NdReasonSourceItem[] getReasonSourceItems();
}
