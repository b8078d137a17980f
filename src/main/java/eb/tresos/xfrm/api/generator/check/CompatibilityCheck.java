package eb.tresos.xfrm.api.generator.check;

import eb.tresos.xfrm.api.generated.operationstatus.GeneratorOperationStatus;
import eb.tresos.xfrm.api.generator.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.jar.Manifest;

/**
 * The CompatibilityCheck is used to parse the Required Xfrm version from the
 * MANIFEST.MF file of a TResos Xfrm plugin bundle. In addition to that it also
 * parses the version of the currently installed Xfrm bundle. If the version of
 * the current bundle is younger than the required version the module functions.
 * If the versions aren't compatible the check method will return false.
 */
public class CompatibilityCheck {

    private static final String MANIFEST_PATH = "META-INF/MANIFEST.MF";
    private static final String BUNDLE_NAME_KEY = "Bundle-Name";
    private static final String MODULE_NAME = "XfrmExt";

    private final Version requiredXfrmBundleVersion;
    private final Version currentXfrmBundleVersion;

    /**
     * Constructs this class and extracts the necessary manifest values.
     * 
     * @param transformerManifest
     *            MANIFEST.MF of the Xfrm plugin bundle
     * @param requiredXfrmVersionAfterXfrmBugfix
     *            An explicitly defined older Xfrm version that is not recorded in the transformer MANIFESTS.
     */
    public CompatibilityCheck(Manifest transformerManifest, Version requiredXfrmVersionAfterXfrmBugfix) throws NoSuchElementException {
        // The required version is read first, so a transformer manifest without a usable Xfrm
        // version fails before the class path is searched for the Xfrm manifest.
        this.requiredXfrmBundleVersion = getRequiredXfrmBundleVersion(transformerManifest, requiredXfrmVersionAfterXfrmBugfix);
        this.currentXfrmBundleVersion = getCurrentXfrmBundleVersion();
    }

    private Version getRequiredXfrmBundleVersion(Manifest transformerManifest, Version requiredXfrmVersionAfterXfrmBugfix) {
        Version xfrmVersion = ManifestParser.getXfrmRequireBundleVersion(transformerManifest);

        // The explicit version replaces the manifest value only when isNewerTo holds for it
        // against that value; otherwise the manifest value stands.
        if (requiredXfrmVersionAfterXfrmBugfix.isNewerTo(xfrmVersion)) {
            xfrmVersion = requiredXfrmVersionAfterXfrmBugfix;
        }

        return xfrmVersion;
    }

    private Version getCurrentXfrmBundleVersion() throws NoSuchElementException {
        Manifest xfrmManifest = getXfrmManifest();

        // Todo: Get manifest with tresos instead of file search, if possible.

        return ManifestParser.getBundleVersion(xfrmManifest);
    }

    /**
     * Searches for the MANIFEST file of the Xfrm.
     * 
     * @return The Manifest of the Xfrm module.
     * 
     * @throws NoSuchElementException
     *             if the Xfrm MANIFEST file could not be found.
     */
    public static Manifest getXfrmManifest() throws NoSuchElementException {
        Manifest resultManifest = null;
        // Any IOException ends the whole search. No match has been stored at that point, so the
        // call ends in the NoSuchElementException below.
        try {
            // Every META-INF/MANIFEST.MF visible to this class loader is a candidate. The first
            // one in the loader's resource order whose Bundle-Name matches is used.
            Enumeration<URL> resources = CompatibilityCheck.class.getClassLoader().getResources(MANIFEST_PATH);
            while (resources.hasMoreElements()) {
                URL manifestUrl = resources.nextElement();
                Manifest tempManifest;
                try (InputStream manifestStream = manifestUrl.openStream()) {
                    tempManifest = new Manifest(manifestStream);
                }
                String bundleName = tempManifest.getMainAttributes().getValue(BUNDLE_NAME_KEY);
                // Break if a MANIFEST file with the module name is found.
                if (bundleName != null && bundleName.contains(MODULE_NAME)) {
                    resultManifest = tempManifest;
                    break;
                }
            }
        } catch (IOException ex) {
            // TODO: Generate no errors and print only in verbose mode.
            ex.printStackTrace();
        }

        if (resultManifest == null) {
            throw new NoSuchElementException("The MANIFEST.MF for the Xfrm library could not be found.");
        }

        return resultManifest;
    }

    /**
     * Checks the versions for compatibility.
     * 
     * @return true if the current version is compatible to the required version.
     */
    public boolean check() {
        // The direction matters: the current bundle version is tested against the required one,
        // not the other way round.
        return currentXfrmBundleVersion.isCompatibleTo(requiredXfrmBundleVersion);
    }

    /**
     * Reports error message if Xfrm versions are incompatible.
     * 
     * @param context
     *            Message object to send error to.
     */
    public void reportIncompatibleVersionsError(Context context) {
        // Arguments are passed in the order current, then required.
        context.message.notify(
                GeneratorOperationStatus.INCOMPATIBLE_XFRM_VERSION
                        (currentXfrmBundleVersion.toString(), requiredXfrmBundleVersion.toString()));
    }
}
