/*
 * Holds one offer's id, who offered it, its price and the seller name, all as text.
 */
package unnamed;

/**
 * One offer made on an inquiry, as listed in the Dashboard offer popup.
 */
public class OfferItem {
    public String id;
    public String offeredBy;
    public String offerPrice;
    public String sellerName;
}
