package mc.cytabex.hu.state;

/**
 * The outcome of a store lookup: passed, refused, or failed to answer.
 */
public enum Tristate {
    SUCCESS,
    UNSUCCESS,
    /**
     * Distinct from UNSUCCESS: the lookup gave no answer, not a refusal.
     */
    ERROR
}
