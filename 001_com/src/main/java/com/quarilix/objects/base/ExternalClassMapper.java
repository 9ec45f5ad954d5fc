package com.quarilix.objects.base;

/**
 * External class mapper decides how an external class and its members should
 * be mapped.
 */
public interface ExternalClassMapper {
    /**
     * @param externalClass
     *            a class to map
     * @return a member mapping option to determine mapping method
     */
    public MemberMappingOption mapClass(final NdExternalClass externalClass);
}
