/*
 * Tests UnixFile.getAttributes on files in a JUnit temporary folder whose mode is set through the
 * "unix:mode" attribute. It checks the ls-style text and octal output, comma-separated filter
 * matching and the local-versus-remote scan switches. Every test needs a file system that supports
 * the "unix" attribute view.
 */
package unix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnixFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call creates a new empty file with a unique name, which the TemporaryFolder rule
     * deletes after the test.
     */
    private File fileWithMode(int mode) throws Exception {
        Path path = folder.newFile().toPath();
        Files.setAttribute(path, "unix:mode", Integer.valueOf(mode));
        return path.toFile();
    }

    @Test
    public void showsPermissionsAsTextAndOctal() throws Exception {
        // 04750 sets setuid with owner execute on, so position 3 shows a lowercase 's'; group r-x
        // and no access for others give "-rwsr-x---".
        Object[] setuid = UnixFile.getAttributes(fileWithMode(04750), null, null, null, true, true);
        assertEquals("-rwsr-x---", setuid[1]);
        assertEquals("4750", setuid[2]);
        // The sticky bit in 01644 lands where others lack execute, so it shows as a capital 'T'.
        Object[] sticky = UnixFile.getAttributes(fileWithMode(01644), null, null, null, true, true);
        assertEquals("-rw-r--r-T", sticky[1]);
        assertEquals("1644", sticky[2]);
    }

    @Test
    public void filtersByPermissionOwnerAndGroup() throws Exception {
        File file = fileWithMode(0755);
        Object[] all = UnixFile.getAttributes(file, null, null, null, true, true);
        String owner = (String) all[3];
        String group = (String) all[4];

        // The second entry is trimmed to "0755" and parsed as octal, giving the same number as the
        // file's "0755", so it matches.
        assertNotNull(UnixFile.getAttributes(file, "644, 0755", null, null, true, true));
        assertNull(UnixFile.getAttributes(file, "644", null, null, true, true));
        assertNotNull(UnixFile.getAttributes(file, null, "nobody-else, " + owner, null, true, true));
        assertNull(UnixFile.getAttributes(file, null, "nobody-else", null, true, true));
        assertNotNull(UnixFile.getAttributes(file, null, null, " " + group, true, true));
        // All three filters must match; here the permissions and owner pass but the group fails,
        // so the result is null.
        assertNull(UnixFile.getAttributes(file, "755", owner, "no-such-group", true, true));
    }

    @Test
    public void scansLocalFilesOnlyWhenAsked() throws Exception {
        File file = fileWithMode(0644);
        // The temporary folder is expected to be on a local file store, so turning off scanLocal
        // hides the file, while turning off scanRemote alone does not.
        assertNull(UnixFile.getAttributes(file, null, null, null, false, true));
        assertNotNull(UnixFile.getAttributes(file, null, null, null, true, false));
    }
}
