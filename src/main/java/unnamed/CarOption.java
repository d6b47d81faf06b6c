/*
 * Plain id and name pair for one car in the report filter's picker.
 */
package unnamed;

/**
 * One row of the report filter's car picker.
 */
public class CarOption {
    public String id;
    public String name;
}
