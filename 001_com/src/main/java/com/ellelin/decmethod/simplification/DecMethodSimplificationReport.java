/*
 * Collects before-and-after statistics of a simplification: node and link counts, minimum and
 * maximum heights, and the levels found empty. It also holds the source and simplified decision
 * methods. Every field is a plain mutable property with no checks, so a simplifier fills it
 * through the setters and a listener reads it through the getters.
 */
package com.ellelin.decmethod.simplification;

import com.ellelin.decmethod.DecisionMethod;
import com.ellelin.decmethod.dag.Level;

public class DecMethodSimplificationReport {

    /**
     * Counts default to 0 until set, so a report read before its setters run shows zeros rather
     * than missing values.
     */
    private int nodesNumberBefore;
    private int nodesNumberAfter;
    private int linksNumberBefore;
    private int linksNumberAfter;
    private int minHeightBefore;
    private int minHeightAfter;
    private int maxHightBefore;
    private int maxHightAfter;
    /**
     * The same array reference is stored and returned, so later changes a caller makes to the
     * array show through getEmptyLevels. It stays null until set.
     */
    private Level[] emptyLevels;
    /**
     * Both decision-method fields stay null until set, and nothing checks that they belong to the
     * same simplification.
     */
    private DecisionMethod sourceDecMethod;
    private DecisionMethod simplifiedDecMethod;

    public int getNodesNumberBefore() {
        return this.nodesNumberBefore;
    }

    public void setNodesNumberBefore(final int nodesNumberBefore) {
        this.nodesNumberBefore = nodesNumberBefore;
    }

    public int getNodesNumberAfter() {
        return this.nodesNumberAfter;
    }

    public void setNodesNumberAfter(final int nodesNumberAfter) {
        this.nodesNumberAfter = nodesNumberAfter;
    }

    public int getLinksNumberBefore() {
        return this.linksNumberBefore;
    }

    public void setLinksNumberBefore(final int linksNumberBefore) {
        this.linksNumberBefore = linksNumberBefore;
    }

    public int getLinksNumberAfter() {
        return this.linksNumberAfter;
    }

    public void setLinksNumberAfter(final int linksNumberAfter) {
        this.linksNumberAfter = linksNumberAfter;
    }

    public int getMinHeightBefore() {
        return this.minHeightBefore;
    }

    public void setMinHeightBefore(final int minHeightBefore) {
        this.minHeightBefore = minHeightBefore;
    }

    public int getMinHeightAfter() {
        return this.minHeightAfter;
    }

    public void setMinHeightAfter(final int minHeightAfter) {
        this.minHeightAfter = minHeightAfter;
    }

    public int getMaxHightBefore() {
        return this.maxHightBefore;
    }

    public void setMaxHightBefore(final int maxHightBefore) {
        this.maxHightBefore = maxHightBefore;
    }

    public int getMaxHightAfter() {
        return this.maxHightAfter;
    }

    public void setMaxHightAfter(final int maxHightAfter) {
        this.maxHightAfter = maxHightAfter;
    }

    public Level[] getEmptyLevels() {
        return this.emptyLevels;
    }

    public void setEmptyLevels(final Level[] emptyLevels) {
        this.emptyLevels = emptyLevels;
    }

    public DecisionMethod getSourceDecMethod() {
        return this.sourceDecMethod;
    }

    public void setSourceDecMethod(final DecisionMethod sourceDecMethod) {
        this.sourceDecMethod = sourceDecMethod;
    }

    public DecisionMethod getSimplifiedDecMethod() {
        return this.simplifiedDecMethod;
    }

    public void setSimplifiedDecMethod(final DecisionMethod simplifiedDecMethod) {
        this.simplifiedDecMethod = simplifiedDecMethod;
    }
}
