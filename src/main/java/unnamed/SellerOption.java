/*
 * Holds just the seller name shown in one picker row.
 */
package unnamed;

/**
 * One row of the report filter's seller picker.
 */
public class SellerOption {
    public String name;
}
