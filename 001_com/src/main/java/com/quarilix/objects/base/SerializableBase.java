package com.quarilix.objects.base;

import java.io.Serializable;

/**
 * <p>
 * Common serializable base class.
 * </p>
 */

public abstract class SerializableBase implements Serializable {}
