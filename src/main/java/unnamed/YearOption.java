/*
 * Id and display name of one year in the report filter.
 */
package unnamed;

/**
 * One row of the report filter's year picker.
 */
public class YearOption {
    public String id;
    public String name;
}
