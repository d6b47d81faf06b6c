/*
 * Plain id and name pair for one fuel type in the report filter's picker.
 */
package unnamed;

/**
 * One row of the report filter's fuel picker.
 */
public class FuelOption {
    public String id;
    public String name;
}
