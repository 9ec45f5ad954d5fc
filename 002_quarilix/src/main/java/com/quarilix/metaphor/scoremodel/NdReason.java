/*
 * A reason with code, rank, message and name properties, implemented by reason codes and by the
 * calculator's internal candidates.
 */
package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;

public interface NdReason extends NdVisibleSupportJavaClass {
    public String getCode();

    public void setCode(String code);

    public int getRank();

    public void setRank(int rank);

    public String getMessage();

    public void setMessage(String message);

    public String getName();

    public void setName(String name);
}
