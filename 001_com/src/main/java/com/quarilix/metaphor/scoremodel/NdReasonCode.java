/*
 * Bean form of a reason with a code, rank, message and name, each behind a getter and setter,
 * where only the rank is checked. The no-argument constructor fills every field, so a new instance
 * starts with empty strings and rank 1 instead of nulls and zero.
 */
package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;

import java.io.Serializable;

/**
 * <code>NdReasonCode</code> is a simple bean implementation of the NdReason interface.
 * 
 */
public class NdReasonCode implements NdReason, NdVisibleSupportJavaClass, Serializable 
{
	/**
     * The serial version ID for this class.
     */
    private static final long serialVersionUID = -2336169607212151381L;
    
	// ---------------------------------------------
    // Variables
    // ---------------------------------------------
    private String code;
    private int rank;
    private String message;
    private String name;

    // ---------------------------------------------
    // Accessor Methods
    // ---------------------------------------------
    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public void setRank(int rank) {
        // Ranks start at 1; zero or a negative value throws IllegalArgumentException and leaves
        // the previous rank unchanged.
        if (rank < 1)
        {
            throw new IllegalArgumentException(NdStrings.getString("ErrorRankIllegalValue"));
        }
        this.rank = rank;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    public NdReasonCode()
    {
    	setName("");
    	setMessage("");
    	// Rank 1 is the lowest value setRank accepts, so the default passes its own check.
    	setRank(1);
    	setCode("");
    }
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
