/*
 * Id and display name of one year in the inquiry form.
 */
package unnamed;

/**
 * One row of the inquiry form's year picker.
 */
public class YearEntry {
    public String id;
    public String name;
}
