/*
 * Tests ManifestParser's two readers on in-memory manifests built by
 * CompatibilityCheckTest.manifest: the required Xfrm version taken from Require-Bundle and a
 * bundle's Bundle-Version. It also checks which exception each kind of bad input raises.
 */
package eb.tresos.xfrm.api.generator.check;

import static eb.tresos.xfrm.api.generator.check.CompatibilityCheckTest.manifest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import eb.tresos.xfrm.api.generator.check.ManifestParser.InvalidVersionFormatException;
import eb.tresos.xfrm.api.generator.check.ManifestParser.NoBundleVersionFoundException;
import eb.tresos.xfrm.api.generator.check.ManifestParser.NoXfrmVersionFoundException;

import java.io.IOException;
import org.junit.Test;

public class ManifestParserTest {

    @Test
    public void readsTheRequiredXfrmVersionAndTheBundleVersion() throws IOException {
        // For a range such as [1.2.0,2.0.0) the lower bound 1.2.0 is returned, and the Xfrm entry
        // is found even when another bundle follows it.
        assertEquals("1.2.0", ManifestParser.getXfrmRequireBundleVersion(manifest(
                "Require-Bundle: XfrmExt_TS_TxDxM1I0R0;bundle-version=\"[1.2.0,2.0.0)\",Other")).toString());
        assertEquals("3.4.5", ManifestParser.getBundleVersion(manifest("Bundle-Version: 3.4.5")).toString());
    }

    @Test
    public void rejectsMissingAndMalformedVersions() {
        assertThrows(NoXfrmVersionFoundException.class, () -> ManifestParser.getXfrmRequireBundleVersion(
                manifest("Require-Bundle: Other;bundle-version=\"1.0.0\"")));
        // A two-part version is malformed, and by the next assertion so is Bundle-Version 0.0.0.
        assertThrows(InvalidVersionFormatException.class, () -> ManifestParser.getXfrmRequireBundleVersion(
                manifest("Require-Bundle: XfrmExt_TS_TxDxM1I0R0;bundle-version=\"1.2\"")));
        assertThrows(InvalidVersionFormatException.class, () -> ManifestParser.getBundleVersion(
                manifest("Bundle-Version: 0.0.0")));
        assertThrows(NoBundleVersionFoundException.class, () -> ManifestParser.getBundleVersion(
                manifest("Bundle-Name: Other")));
    }
}
