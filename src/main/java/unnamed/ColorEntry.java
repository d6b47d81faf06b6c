/*
 * Plain id and name pair for one colour in the inquiry form's picker.
 */
package unnamed;

/**
 * One row of the inquiry form's colour picker.
 */
public class ColorEntry {
    public String id;
    public String name;
}
