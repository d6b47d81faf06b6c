/*
 * Plain data holder for one inquiry; every value, prices, kilometres and year included, is kept as
 * the server's text.
 */
package unnamed;

/**
 * One inquiry (a car offered by a seller), as listed on the dashboard and in the report.
 */
public class CarDetail {
    /**
     * Inquiry id that the detail, edit and delete listeners hand on to their screen or task.
     */
    public String id;
    public String companyName;
    public String carName;
    public String versionName;
    public String fuelName;
    public String colorName;
    public String year;
    public String status;
    public String kilometer;
    public String expectedPrice;
    public String soldPrice;
    public String dealerPrice;
    public String sellerName;
    public String mobileNumber;
    public String priority;
    public String insurance;
    public String carOwner;
    public String createDate;
}
