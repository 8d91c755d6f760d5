/*
 * Immutable pair of the camera's white balance value and the label its row shows; both are stored
 * as given, nulls included.
 */
package whitebalance;

/**
 * One white balance mode: the camera's value and the label that its row shows.
 */
public class WhiteBalanceItem {
    private final String value;
    private final String label;

    public WhiteBalanceItem(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
