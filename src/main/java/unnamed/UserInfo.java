/*
 * Text fields for one user-list row, including the stored password.
 */
package unnamed;

/**
 * One row of the user master list.
 */
public class UserInfo {
    public String id;
    public String name;
    public String city;
    public String mobileNo;
    public String password;
}
