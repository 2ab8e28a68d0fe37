package unnamed;

/**
 * Two no-argument callbacks, confirm and cancel, for reporting either outcome of a choice.
 */
public interface ConfirmListener {
    void confirm();
    void cancel();
}
