/*
 * Plain holder shared by all master lists; each list fills only the fields it needs and leaves the
 * rest null.
 */
package unnamed;

/**
 * One row of a master list: a company, car, version, fuel, colour or year.
 */
public class CarItem {
    public String id;
    public String companyId;
    public String companyName;
    public String carId;
    public String carName;
    public String versionName;
    public String name;
    public String colorName;
    public String year;
    public String status;
    public String image;

    /**
     * Most fields have no setter and are assigned directly, as the car screen's company load does.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
