/*
 * Id and display name of one version in the inquiry form.
 */
package unnamed;

/**
 * One row of the inquiry form's version picker.
 */
public class VersionEntry {
    public String id;
    public String name;
}
