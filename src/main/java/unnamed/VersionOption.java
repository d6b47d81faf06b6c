/*
 * Id and display name of one version in the report filter.
 */
package unnamed;

/**
 * One row of the report filter's version picker.
 */
public class VersionOption {
    public String id;
    public String name;
}
