/*
 * Pairs a reason with a weight; the calculator merges, filters and sorts candidates by that
 * weight.
 */
package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;

public interface NdReasonSourceItem extends NdVisibleSupportJavaClass {
    public double getWeight();

    public void setWeight(double weight);

    public NdReason getReason();

    public void setReason(NdReason reason);
}
