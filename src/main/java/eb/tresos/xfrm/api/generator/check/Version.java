/*
 * Orders three-part versions. isNewerTo compares major, minor and patch in turn and decides at the
 * first difference. isCompatibleTo treats its argument as a minimum. toString joins the parts with
 * ManifestParser's separator, which the tests show renders 3.4.5.
 */
package eb.tresos.xfrm.api.generator.check;

/**
 * A bundle version of the form 'MAJOR.MINOR.PATCH' with non-negative integers.
 */
public class Version {

    private final int major;
    private final int minor;
    private final int patch;

    /**
     * Constructs the version 0.0.0.
     */
    public Version() {
        this(0, 0, 0);
    }

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Compares major, then minor, then patch.
     * 
     * @return true if this version is strictly newer than the other version.
     */
    public boolean isNewerTo(Version other) {
        if (major != other.major) {
            return major > other.major;
        }
        if (minor != other.minor) {
            return minor > other.minor;
        }
        return patch > other.patch;
    }

    /**
     * The required version is a minimum.
     * 
     * @return true if this version equals the required version or is newer.
     */
    public boolean isCompatibleTo(Version required) {
        // For example, 1.1.1 against required 1.1.2 gives false because 1.1.2 is newer, while
        // against 1.1.1 it gives true, since an equal version is not newer.
        return !required.isNewerTo(this);
    }

    @Override
    public String toString() {
        return major + ManifestParser.VERSION_NUMBER_SEPARATOR + minor + ManifestParser.VERSION_NUMBER_SEPARATOR + patch;
    }
}
