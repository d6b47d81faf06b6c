/*
 * Plain id and name pair for one colour in the report filter's picker.
 */
package unnamed;

/**
 * One row of the report filter's colour picker.
 */
public class ColorOption {
    public String id;
    public String name;
}
