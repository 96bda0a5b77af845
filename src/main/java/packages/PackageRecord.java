package packages;

/**
 * Record of a package the load manager keeps by package name.
 */
public class PackageRecord {
}
