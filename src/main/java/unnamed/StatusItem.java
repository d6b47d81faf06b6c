/*
 * Plain text fields for one picker row, with no behaviour of its own.
 */
package unnamed;

/**
 * One row of a status or priority picker.
 */
public class StatusItem {
    public String name;
    public String label;
    public String text;
    public String priorityName;
    public String statusName;
}
