package toolkit.ui.dialog.type;

/**
 * What ShareHelper sends.
 */
public enum ShareType {
    /** Plain text. */
    TEXT
}
