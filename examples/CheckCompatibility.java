/*
 * Checks a transformer against the installed Xfrm bundle. main loads the manifest file named by
 * the first argument, and checkXfrmCompatibility passes it, with the fixed version 0.0.1, to
 * CompatibilityCheck. On failure it reports the error through the message of a new Context, which
 * goes to standard error, and returns false. main then reads the installed bundle version from the
 * Xfrm manifest and prints one verdict line to standard output.
 */
import eb.tresos.xfrm.api.generator.Context;
import eb.tresos.xfrm.api.generator.check.CompatibilityCheck;
import eb.tresos.xfrm.api.generator.check.ICompatibilityTransformer;
import eb.tresos.xfrm.api.generator.check.ManifestParser;
import eb.tresos.xfrm.api.generator.check.Version;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Manifest;

/**
 * A transformer plug-in that checks that the installed Xfrm bundle is new enough for it.
 * Usage: java -cp target/classes examples/CheckCompatibility.java MANIFEST.MF
 */
public class CheckCompatibility implements ICompatibilityTransformer {

    private static final Version XFRM_BUGFIX_VERSION = new Version(0, 0, 1);

    private final Manifest transformerManifest;

    public CheckCompatibility(Manifest transformerManifest) {
        this.transformerManifest = transformerManifest;
    }

    @Override
    public boolean checkXfrmCompatibility() {
        CompatibilityCheck check = new CompatibilityCheck(transformerManifest, XFRM_BUGFIX_VERSION);
        if (!check.check()) {
            check.reportIncompatibleVersionsError(new Context());
            return false;
        }
        return true;
    }

    public static void main(String[] args) throws IOException {
        // args[0] must be given; with no argument this throws ArrayIndexOutOfBoundsException
        // before any file is opened.
        try (InputStream input = new FileInputStream(args[0])) {
            boolean compatible = new CheckCompatibility(new Manifest(input)).checkXfrmCompatibility();
            Version installed = ManifestParser.getBundleVersion(CompatibilityCheck.getXfrmManifest());
            System.out.println("The installed Xfrm bundle " + installed + " is " + (compatible ? "" : "not ") + "compatible.");
        }
    }
}
