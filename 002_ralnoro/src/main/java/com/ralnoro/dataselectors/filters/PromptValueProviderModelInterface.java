package com.ralnoro.dataselectors.filters;

/**
 * A filter model whose prompted values can cascade (the values of one prompt limited by another).
 */
public interface PromptValueProviderModelInterface
{
    /** The prompts can cascade. */
    public static final int CASCADABLE = 0;
    /** There are not enough prompts to cascade. */
    public static final int NOT_CASCADABLE = 1;
    /** The prompts use conditions that do not allow cascading. */
    public static final int NOT_CASCADABLE_CONDITIONS = 2;
    /** The prompts are joined in a way that does not allow cascading. */
    public static final int NOT_CASCADABLE_NO_PROMPTS = 3;
    /** The prompts are grouped or negated in a way that does not allow cascading. */
    public static final int NOT_CASCADABLE_LOGIC = 4;

    public boolean isCascadingPrompts();

    /**
     * Returns one of the constants of this interface.
     */
    public int isCascadable();

    public void setEnforcePromptCascades(boolean enforce);
}
