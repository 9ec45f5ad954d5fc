package com.quarilix.objects.java;

/**
 * Marker interface for a Java class that is a template (grouping) class, such as the
 * collection classes: its features are described through the
 * <code>ND_TEMPLATE_FEATURE_DESCRIPTOR</code> values of its bean descriptors.
 */
public interface NdTemplateJavaClass
{
}
