/*
 * Tests CompatibilityCheck and Version with manifests built in memory. requiring puts the required
 * Xfrm version in a Require-Bundle header after another bundle, so the check must pick the Xfrm
 * entry out of a list. The assertions imply that the Xfrm manifest found at test time carries
 * version 1.0.0.
 */
package eb.tresos.xfrm.api.generator.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eb.tresos.xfrm.api.generator.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.Manifest;
import org.junit.Test;

public class CompatibilityCheckTest {

    static Manifest manifest(String headers) throws IOException {
        // The trailing newline matters, because java.util.jar.Manifest ignores a last header line
        // that has no line end.
        String text = "Manifest-Version: 1.0\n" + headers + "\n";
        return new Manifest(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static CompatibilityCheck requiring(String version, Version bugfix) throws IOException {
        return new CompatibilityCheck(manifest("Require-Bundle: Other,XfrmExt_TS_TxDxM1I0R0;bundle-version=\""
                + version + "\""), bugfix);
    }

    @Test
    public void checksTheShippedBundleAgainstTheRequiredVersion() throws IOException {
        assertTrue(requiring("1.0.0", new Version()).check());
        // Required 1.0.1 is above the installed 1.0.0, so the check fails; with the version 2.0.0
        // passed in, it also fails even though 1.0.0 is met.
        assertFalse(requiring("1.0.1", new Version()).check());
        assertFalse(requiring("1.0.0", new Version(2, 0, 0)).check());
        assertTrue(requiring("1.0.0", new Version(0, 0, 1)).check());
    }

    @Test
    public void ordersVersionsByMajorThenMinorThenPatch() {
        assertTrue(new Version(2, 0, 0).isNewerTo(new Version(1, 9, 9)));
        assertTrue(new Version(1, 2, 0).isNewerTo(new Version(1, 1, 9)));
        assertTrue(new Version(1, 1, 2).isNewerTo(new Version(1, 1, 1)));
        assertFalse(new Version(1, 1, 1).isNewerTo(new Version(1, 1, 1)));
        assertFalse(new Version(1, 9, 9).isNewerTo(new Version(2, 0, 0)));
        assertFalse(new Version(1, 1, 9).isNewerTo(new Version(1, 2, 0)));
        assertTrue(new Version(1, 1, 1).isCompatibleTo(new Version(1, 1, 1)));
        assertFalse(new Version(1, 1, 1).isCompatibleTo(new Version(1, 1, 2)));
    }

    @Test
    public void reportsTheCurrentThenTheRequiredVersion() throws IOException {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream original = System.err;
        // Captures standard error, where Message writes, with autoflush on so the text is in the
        // buffer before it is read; finally restores the real stream even if the report throws.
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            requiring("1.1.0", new Version()).reportIncompatibleVersionsError(new Context());
        } finally {
            System.setErr(original);
        }
        String line = err.toString(StandardCharsets.UTF_8);
        // split drops the trailing empty string, so a single newline-terminated line gives length
        // 1.
        assertEquals(1, line.split("\n").length);
        assertTrue(line, line.matches("(?s).*1\\.0\\.0.*1\\.1\\.0.*"));
    }
}
