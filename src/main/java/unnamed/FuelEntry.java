/*
 * Plain id and name pair for one fuel type in the inquiry form's picker.
 */
package unnamed;

/**
 * One row of the inquiry form's fuel picker.
 */
public class FuelEntry {
    public String id;
    public String name;
}
