/*
 * Language services over a text: highlighting elements, errors, completions and hints at an
 * offset, plus the strings that trigger completion or hints automatically.
 */
package com.quarilix.metaphor.code;

public interface NdCodeSyntaxSupport {
    public NdCodeSyntaxElement[] getSyntaxElements(String text);
    public NdCodeSyntaxError[] getSyntaxErrors(String text);
    public NdCodeSyntaxCompletion[] getSyntaxCompletions(
            String text,int offset);
    public NdCodeSyntaxHint[] getSyntaxHints(String text, int offset);
    public String[] getAutomaticSyntaxCompletionTriggers();
    public String[] getAutomaticSyntaxHintTriggers();
}
