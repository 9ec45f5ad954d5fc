package com.quarilix.objects.base;

/**
 * Provides an identifier for the environment the code is executed in.
 */
public interface ExecutionEnvironment {
    /**
     * Descriptor strings that getExecutionEnvironmentDescriptor may return.
     */
    public static final String advisorRuleAgentName = "nd.advisor.ruleagent";
    public static final String advisorBuilderName = "nd.advisor.builder";
    public static final String serverRulesName = "nd.server.rules";
    public static final String advisorDevUtilName = "nd.advisor.devutil";

    public static final String advisorRmaName = "nd.advisor.rma";

    public String getExecutionEnvironmentDescriptor();
}
