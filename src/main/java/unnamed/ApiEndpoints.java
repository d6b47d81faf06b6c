/*
 * Holds the endpoint URLs of one REST API as static strings, filled in once by the static
 * initializer when the class is first used. Each URL is baseUrl followed by a resource name. URLs
 * ending in "?id=", "?CompanyId=" or a bare "?" are prefixes that callers complete by appending a
 * value or a query string. The fields are public and not final, so any code can overwrite them,
 * but reassigning baseUrl later does not rebuild the URLs already derived from it.
 */
package unnamed;

public class ApiEndpoints {
    public static String addCarUrl;
    public static String addCarsellerUrl;
    public static String addColormasterUrl;
    public static String addCompanyUrl;
    public static String addFuelmasterUrl;
    public static String addOfferUrl;
    public static String addUsermasterUrl;
    public static String addVersionUrl;
    public static String addYearmasterUrl;
    public static String allCarUrl;
    public static String allCarinquiryUrl;
    public static String allColormasterUrl;
    public static String allCompanyUrl;
    public static String allFuelmasterUrl;
    public static String allSellerUrl;
    public static String allSellerinquiryUrl;
    public static String allUsermasterUrl;
    public static String allVersionUrl;
    public static String allVersioninquiryUrl;
    public static String allYearmasterUrl;
    /**
     * Ends with a slash in its default value, so each resource name is appended directly, e.g.
     * baseUrl + "Login".
     */
    public static String baseUrl;
    /**
     * Shared mode flag, set to the empty string at class load and open to change by any caller.
     */
    public static String inquiryFormMode;
    public static String masterFormMode;
    public static String changePasswordUrl;
    public static String deleteCarUrl;
    public static String deleteCarsellerUrl;
    public static String deleteColormasterUrl;
    public static String deleteCompanyUrl;
    public static String deleteFuelmasterUrl;
    public static String deleteOfferUrl;
    public static String deleteUsermasterUrl;
    public static String deleteVersionUrl;
    public static String deleteYearmasterUrl;
    public static String editCarUrl;
    public static String editCarsellerByIdUrl;
    public static String editCarsellerUrl;
    public static String editColormasterUrl;
    public static String editCompanyUrl;
    public static String editFuelmasterUrl;
    public static String editOfferUrl;
    public static String editUsermasterUrl;
    public static String editVersionUrl;
    public static String editYearmasterUrl;
    public static String exportExcelUrl;
    public static String loginUrl;
    public static String reportUrl;

    static {
        // Every URL below is built from baseUrl, so this assignment must come before the first
        // URL that uses it. The system property "carinquiry.baseUrl" (read once, when the
        // class loads) moves the whole API, e.g. to a local stand-in; without it the default
        // address is used.
        baseUrl = System.getProperty("carinquiry.baseUrl", "https://backend.example/api/carinquiryapi/");
        // Uses the same concatenation as every URL below; a base without a trailing slash would
        // fuse the host path and the resource name.
        loginUrl = baseUrl + "Login";
        allCompanyUrl = baseUrl + "Allcompany";
        addCompanyUrl = baseUrl + "Addcompany";
        editCompanyUrl = baseUrl + "Editcompany";
        // Delete URLs end in "?id=" and take the record id appended as text, e.g. id 7 gives
        // "...Deletecompany?id=7".
        deleteCompanyUrl = baseUrl + "Deletecompany?id=";
        allCarUrl = baseUrl + "Allcar";
        addCarUrl = baseUrl + "AddCar";
        editCarUrl = baseUrl + "Editcar";
        deleteCarUrl = baseUrl + "Deletecar?id=";
        allVersionUrl = baseUrl + "Allversion";
        addVersionUrl = baseUrl + "Addversion";
        editVersionUrl = baseUrl + "Editversion";
        deleteVersionUrl = baseUrl + "Deleteversion?id=";
        allFuelmasterUrl = baseUrl + "AllFuelmaster";
        addFuelmasterUrl = baseUrl + "AddFuelmaster";
        editFuelmasterUrl = baseUrl + "EditFuelmaster";
        deleteFuelmasterUrl = baseUrl + "DeleteFuelmaster?id=";
        allColormasterUrl = baseUrl + "AllColormaster";
        addColormasterUrl = baseUrl + "AddColormaster";
        editColormasterUrl = baseUrl + "EditColormaster";
        deleteColormasterUrl = baseUrl + "DeleteColormaster?id=";
        allYearmasterUrl = baseUrl + "AllYearmaster";
        addYearmasterUrl = baseUrl + "AddYearmaster";
        editYearmasterUrl = baseUrl + "EditYearmaster";
        deleteYearmasterUrl = baseUrl + "DeleteYearmaster?id=";
        allSellerinquiryUrl = baseUrl + "AllSellerinquiry";
        deleteCarsellerUrl = baseUrl + "DeleteCarseller?id=";
        // Takes an id like the delete URLs, although the name suggests a listing.
        allCarinquiryUrl = baseUrl + "AllCarinquiry?id=";
        // The appended value is a company id under the query key "CompanyId", not "id".
        allVersioninquiryUrl = baseUrl + "Allversioninquiry?CompanyId=";
        allUsermasterUrl = baseUrl + "AllUsermaster";
        deleteUsermasterUrl = baseUrl + "DeleteUsermaster?id=";
        addUsermasterUrl = baseUrl + "AddUsermaster";
        editUsermasterUrl = baseUrl + "EditUsermaster";
        addCarsellerUrl = baseUrl + "AddCarseller";
        editCarsellerUrl = baseUrl + "EditCarseller";
        // Same resource as editCarsellerUrl, but as a prefix that takes "?id=" plus a value.
        editCarsellerByIdUrl = baseUrl + "EditCarseller?id=";
        // Ends in a bare "?", so the caller appends the whole query string, e.g. several key=value
        // pairs joined by "&".
        reportUrl = baseUrl + "Report?";
        exportExcelUrl = baseUrl + "ExporttoExceldatareport?";
        addOfferUrl = baseUrl + "AddOffer";
        // Unlike the other edit URLs, the offer edit takes its id in the query string.
        editOfferUrl = baseUrl + "EditOffer?id=";
        deleteOfferUrl = baseUrl + "DeleteOffer?id=";
        changePasswordUrl = baseUrl + "Changepassword";
        allSellerUrl = baseUrl + "Allseller";
        // Both mode strings start empty; nothing in this class reads them.
        inquiryFormMode = "";
        masterFormMode = "";
    }
}
