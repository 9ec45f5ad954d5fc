/**
 * Registers NdReasonXmlAdapter for JAXB binding of every NdReason-typed property in this package.
 */
@XmlJavaTypeAdapters(@XmlJavaTypeAdapter(value = NdReasonXmlAdapter.class, type = NdReason.class))
package com.quarilix.metaphor.scoremodel;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapters;
