package com.quarilix.objects.base;

/**
 * Supplies an execution environment descriptor string.  Known descriptor
 * values are defined as constants here.
 */
public interface AssemblyLoadContext {

  /**
   * Descriptor for the rule agent environment.
   */
  public final static String RULE_AGENT_DESCRIPTOR =
    "nd.advisor.ruleagent";

  /**
   * Descriptor for the builder environment.
   */
  public final static String BUILDER_DESCRIPTOR =
    "nd.advisor.builder";

  /**
   * Descriptor for the rules server environment.
   */
  public final static String SERVER_RULES_DESCRIPTOR =
    "nd.server.rules";

  /**
   * Descriptor for the development utilities environment.
   */
  public final static String DEVUTIL_DESCRIPTOR =
    "nd.advisor.devutil";

  /**
   * Callers can compare the result with the descriptor constants above.
   */
  public String getExecutionEnvironmentDescriptor();

} // AssemblyLoadContext
