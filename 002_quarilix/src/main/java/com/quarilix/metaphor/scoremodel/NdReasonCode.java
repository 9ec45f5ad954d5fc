/*
 * Serializable reason result with name, rank, message and code. The constructor starts with empty
 * strings and rank 1, and setRank rejects anything below 1, so the rank is always at least 1.
 */
package com.quarilix.metaphor.scoremodel;

import com.quarilix.objects.base.NdVisibleSupportJavaClass;

import java.io.Serializable;

public class NdReasonCode implements NdReason, NdVisibleSupportJavaClass, Serializable {
    private static final long serialVersionUID = -2336169607212151381L;

    //attribute name
    private String name;

    //attribute rank
    private int rank;

    //attribute message
    private String message;

    //attribute code
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        // Throws IllegalArgumentException with a localized message for zero or negatives, e.g.
        // setRank(0).
        if (rank < 1) {
            throw new IllegalArgumentException(
                NdStrings.getString("ErrorRankIllegalValue"));
        }
        this.rank = rank;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Goes through the setters, so the default rank passes the same check.
     */
    public NdReasonCode() {
        setName("");
        setMessage("");
        setRank(1);
        setCode("");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
