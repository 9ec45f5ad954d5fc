package com.quarilix.objects.base;

import java.io.Serializable;

/**
 * Serializable base class.
 */
public abstract class SerializableBase implements Serializable {}
