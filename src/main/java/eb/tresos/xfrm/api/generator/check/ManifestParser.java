package eb.tresos.xfrm.api.generator.check;

import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers only. Every failure is reported as an unchecked exception declared below, and
 * none of them returns an empty result.
 */
public class ManifestParser {

    /**
     * Represents the Name of the Xfrm Module in the MANIFEST.MF file of the Xfrm plugin bundles as
     * prefix.
     */
    public static final String XFRM_BUNDLE_NAME_PREFIX = "XfrmExt_TS_TxDxM";

    /**
     * The attribute for the required bundles in the MANIFEST.MF file of the Xfrm bundles.
     */
    public static final String REQUIRE_BUNDLE_KEY = "Require-Bundle";

    /**
     * The attribute for the version of a bundle in a MANIFEST.MF file.
     */
    public static final String BUNDLE_VERSION_KEY = "bundle-version";

    /**
     * The number separator used in a version string.
     */
    public static final String VERSION_NUMBER_SEPARATOR = ".";

    /**
     * The pattern for extraction of version strings in the form of 'MAJOR.MINOR' or 'MAJOR.MINOR.PATCH' with
     * non-negative integers from a string like "bundle-version="1.2.3".
     */
    private static final Pattern REQUIRED_BUNDLE_VERSION_SEARCH_PATTERN = Pattern
            .compile("(\\d+\\" + VERSION_NUMBER_SEPARATOR + "\\d+)+(\\" + VERSION_NUMBER_SEPARATOR + "\\d+)*");

    /**
     * The pattern to check for a valid version string of the form 'MAJOR.MINOR.PATCH' with non-negative integers.
     */
    private static final Pattern VALID_VERSION_PATTERN = Pattern
            .compile("^(\\d+\\" + VERSION_NUMBER_SEPARATOR + "\\d+\\" + VERSION_NUMBER_SEPARATOR + "\\d+)$");

    /**
     * Instantiating not allowed.
     */
    private ManifestParser() {
        // Do nothing.
    }

    /**
     * Extracts the Xfrm bundle version of the TResos Xfrm plugin
     * using a given {@code MANIFEST.MF} file of the plugin bundle.
     * 
     * @param input
     *            Manifest for which the required Xfrm version should be extracted.
     * 
     * @return The extracted version of the required Xfrm bundle.
     * @throws NoXfrmVersionFoundException
     *             if no valid version could be found
     */
    public static Version getXfrmRequireBundleVersion(Manifest input) {
        Version output = new Version();

        String requireBundle = getValueFromMainAttribute(input, REQUIRE_BUNDLE_KEY);
        if (requireBundle == null) {
            throw new NoXfrmVersionFoundException();
        }

        // Splitting on every comma also splits quoted version ranges. For example,
        // bundle-version="[1.2.0,2.0.0)" leaves "...bundle-version="[1.2.0" in the bundle entry,
        // so the lower bound 1.2.0 is what gets read.
        String[] requiredBundles = requireBundle.split(",");
        boolean versionFound = false;

        outerloop: for (String bundle : requiredBundles) {
            // Matching uses the untrimmed entry, so the bundle name must follow the comma
            // directly.
            if (bundle.startsWith(XFRM_BUNDLE_NAME_PREFIX)) {
                String[] settings = bundle.split(";");
                for (String setting : settings) {
                    // This is a case-sensitive substring test on each ';'-separated setting.
                    if (setting.contains(BUNDLE_VERSION_KEY)) {
                        Matcher matcher = REQUIRED_BUNDLE_VERSION_SEARCH_PATTERN.matcher(setting);
                        if (matcher.find()) {
                            String version = matcher.group(0);
                            output = parseVersion(version);
                            versionFound = true;
                            // Only the first version found in the first matching entry counts. If
                            // that text is malformed, InvalidVersionFormatException is thrown
                            // instead of NoXfrmVersionFoundException.
                            break outerloop;
                        }
                    }
                }
            }
        }

        // This is reached when no entry has the prefix, no setting names bundle-version, or no
        // digits follow it.
        if (!versionFound) {
            throw new NoXfrmVersionFoundException();
        }

        return output;
    }

    /**
     * Extracts the Bundle version of a TResos plugin using a given {@code MANIFEST.MF} file
     * of the Plugin bundle.
     * 
     * @return the bundle version as defined for the given MANIFEST.MF file.
     * @throws NoBundleVersionFoundException
     *             if no version is found.
     * @throws InvalidVersionFormatException
     *             if the version string has an invalid format.
     */
    public static Version getBundleVersion(Manifest input) {
        // Attributes looks names up case-insensitively, so this lowercase key finds a
        // "Bundle-Version" header.
        String version = getValueFromMainAttribute(input, BUNDLE_VERSION_KEY);

        if (version == null) {
            throw new NoBundleVersionFoundException();
        }

        return parseVersion(version);
    }
    
    
    /**
     * Returns the value of the MainAttribute using a defined <code>key</code>.
     * 
     * <i>This method may return a <code>null</code> object</i>.
     * 
     * @param manifest 
     *            Manifest which values should be searched.
     * @param key 
     *            The key defining the value to return.
     * @return the value of the Main Attribute or null, if not existing.
     */
    private static String getValueFromMainAttribute(Manifest manifest, String key) {
        Attributes mainAttr = manifest.getMainAttributes();
        return mainAttr.getValue(key);
    }

    /**
     * Parses given version String of the form "MAJOR.MINOR.PATCH" with non-negative integers
     * and returns the corresponding Version.
     * 
     * @param version
     *            String representation of the required version of the form "MAJOR.MINOR.PATCH"
     * @throws InvalidVersionFormatException
     *             if the version string has an invalid format
     * @return Corresponding version object.
     */
    private static Version parseVersion(String version) {
        if (isVersionStringValid(version)) {
            // Validation runs first and guarantees exactly three numeric parts, so indexes 0 to 2
            // exist. A part too large for int still makes parseInt throw NumberFormatException.
            String[] result = version.split("\\" + VERSION_NUMBER_SEPARATOR);
            int major = Integer.parseInt(result[0]);
            int minor = Integer.parseInt(result[1]);
            int patch = Integer.parseInt(result[2]);
            return new Version(major, minor, patch);
        } else {
            throw new InvalidVersionFormatException(version);
        }
    }

    /**
     * Checks if given version String is in valid format and contains non-negative integers of the form 'MAJOR.MINOR.PATCH'
     * 
     * @param version
     *            String representation of the required version of the form "MAJOR.MINOR.PATCH"
     * 
     * @return true if version string is valid
     */
    private static boolean isVersionStringValid(String version) {
        Matcher matcher = VALID_VERSION_PATTERN.matcher(version);
        // Both ends of the pattern are anchored, so find must match the whole string. "1.2.3"
        // passes, while "1.2", "v1.2.3" and "0.0.0" fail.
        return matcher.find() && !matcher.group(0).equals("0.0.0");
    }

    /**
     * Custom Exception class to signal that the version parsing from MANIFEST.MF file failed.
     */
    public static class NoXfrmVersionFoundException extends RuntimeException {
        public NoXfrmVersionFoundException() {
            super("No valid attribute " + BUNDLE_VERSION_KEY + " for XfrmExt"
                    + " module was found in the values-list of attribute " + REQUIRE_BUNDLE_KEY);
        }
    }

    /**
     * Custom Exception class to signal that a version of the form `MAJOR.MINOR.PATCH` with
     * non-negative integer values was expected, but received a different format.
     */
    public static class InvalidVersionFormatException extends RuntimeException {
        public InvalidVersionFormatException(String invalidVersion) {
            super("The version format '" + invalidVersion + "' is incorrect. "
                + "Please use 'MAJOR" + VERSION_NUMBER_SEPARATOR + "MINOR" 
                + VERSION_NUMBER_SEPARATOR + "PATCH'. All numbers must be" 
                + " non-negative integers." + " Version '0" + VERSION_NUMBER_SEPARATOR + "0" 
                + VERSION_NUMBER_SEPARATOR + "0' is not allowed.");
        }
    }

    /**
     * Custom Exception class to signal that no bundle version was found.
     */
    public static class NoBundleVersionFoundException extends RuntimeException {
        public NoBundleVersionFoundException() {
            super("Value of attribute '" + BUNDLE_VERSION_KEY + "' could not be found in given MANIFEST file.");
        }
    }

}
