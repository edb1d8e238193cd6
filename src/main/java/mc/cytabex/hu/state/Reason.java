package mc.cytabex.hu.state;

/**
 * A lookup's outcome together with the text the player is kicked with.
 */
public class Reason {

    /**
     * Both fields are fixed at construction; nothing here refuses a null.
     */
    private final Tristate state;
    private final String reason;

    public Reason(Tristate state, String reason) {
        this.state = state;
        this.reason = reason;
    }

    public Tristate getState() {
        return state;
    }

    public String getReason() {
        return reason;
    }
}
