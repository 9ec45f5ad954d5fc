package com.quarilix.metaphor.scoremodel;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * An adapter to turn the <code>NdReason</code> into an <code>NdReasonCode</code>.
 * <code>NdReasonCode</code> is Serializable and works well with XML serialization.
 * 
 */
public class NdReasonXmlAdapter extends XmlAdapter<NdReasonCode, NdReason>
{
    /**
     * Unmarshal method to turn an adapted type into a value type.
     * @param adaptedReason the adapted value.
     * @return the unmarshalled value.
     */
    @Override
    public NdReason unmarshal(NdReasonCode adaptedReason)
    	throws Exception
    {
        // No conversion is needed because NdReasonCode already implements NdReason.
        return adaptedReason;
    }

    /**
     * Marshal method to turn a value type into an adapted type.
     * @param valueReason the value to be turned into an adaptor.
     * @return the adapted value.
     */
    @Override
    public NdReasonCode marshal(NdReason valueReason)
    	throws Exception
    {
        return (NdReasonCode)valueReason;
    }
}
