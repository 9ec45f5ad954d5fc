/*
 * Immutable holder of three strings (name, target and actions), set once by subclasses through the
 * protected constructor and read through final getters.
 */
package com.quarilix.security;

abstract class BasePermission {

	private final String name;
	private final String target;
	private final String actions;

    protected BasePermission(String name, String target, String actions) {
        this.name = name;
        this.target = target;
        this.actions = actions;
    }

    public final String getName() {
		return name;
	}

	public final String getTarget() {
		return target;
	}

	public final String getActions() {
		return actions;
	}


}
