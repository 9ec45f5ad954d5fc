/*
 * Marker type for root nodes; declares nothing beyond DAGNode.
 */
package com.ellelin.decmethod.dag;

public interface RootNode extends DAGNode {
	// NO-OP
}
