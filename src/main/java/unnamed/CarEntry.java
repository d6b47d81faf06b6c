/*
 * Plain id and name pair for one car in the inquiry form's picker.
 */
package unnamed;

/**
 * One row of the inquiry form's car picker.
 */
public class CarEntry {
    public String id;
    public String name;
}
