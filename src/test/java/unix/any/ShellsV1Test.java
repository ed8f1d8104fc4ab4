/*
 * Runs the ShellsV1 collector in-process and checks the messages it returns: one row per shell
 * listed in /etc/shells, the table layout it declares, the error keys it gives for bad parameters,
 * and rows that keep only the shell name when filters or scan switches exclude a shell. Parameters
 * reach the collector as NAME=VALUE strings through addParameterValue before executeV2 runs.
 */
package unix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class ShellsV1Test {

    /** Runs the collector as the host does, each argument a NAME=VALUE parameter value. */
    private static Message[] run(String[] parameters) {
        ShellsV1 collector = new ShellsV1();
        for (int i = 0; i < parameters.length; i++) {
            // Only the first '=' splits, so a value may itself contain '='; an argument with no
            // '=' makes indexOf return -1 and substring throw.
            int equals = parameters[i].indexOf('=');
            collector.addParameterValue(parameters[i].substring(0, equals), parameters[i].substring(equals + 1));
        }
        return collector.executeV2();
    }

    @Test
    public void listsEachShellOfEtcShells() throws Exception {
        // With no parameters, no filter or scan switch is set, and only the first returned message
        // is read.
        Vector rows = run(new String[0])[0].getDataVector();
        List lines = Files.readAllLines(Paths.get("/etc/shells"));
        // Counting starts at 1 because element 0 of the data vector is never compared to a shell.
        // For example, a file holding one comment line and two shells is matched against elements
        // 1 and 2, leaving row at 3.
        int row = 1;
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.get(i)).trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            Object[] record = (Object[]) rows.elementAt(row++);
            assertEquals(line, record[0]);
            // A listed path may not exist, so permissions and owner are checked only for shells
            // that do; record[2] must be four octal digits, such as 0755.
            if (new File(line).exists()) {
                assertTrue(((String) record[2]).matches("[0-7]{4}"));
                assertNotNull(record[3]);
            }
        }
        // Rejects extra rows beyond the listed shells.
        assertEquals(row, rows.size());
    }

    @Test
    public void definesTheShellsTable() {
        CollectorTable[] tables = new ShellsV1().getTables();
        assertEquals(1, tables.length);
        assertEquals("UNIX_SHELLS_V1", tables[0].getName());
        String[] names = {"SHELL", "TEXT_PERMS", "OCTAL_PERMS", "OWNER", "GROUP"};
        // The OCTAL_PERMS size of 4 fits the four-digit "%04o" text that UnixFile produces.
        int[] sizes = {256, 11, 4, 32, 32};
        Vector columns = tables[0].getColumns();
        assertEquals(names.length, columns.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((CollectorTable.Column) columns.elementAt(i)).getName());
            assertEquals(sizes[i], ((CollectorTable.Column) columns.elementAt(i)).getSize());
        }
    }

    @Test
    public void answersParameterMistakesWithErrors() {
        // Each case checks only the name of the first message returned.
        assertEquals("HCVHC0010E", run(new String[]{"SCAN_LOCAL=1", "SCAN_LOCAL=0"})[0].getName());
        assertEquals("HCVHC0009E", run(new String[]{"SCAN_REMOTE=2"})[0].getName());
        assertEquals("HCVHC0015E", run(new String[]{"SCAN_LOCAL=0", "SCAN_REMOTE=0"})[0].getName());
        assertEquals("HCVHC0000E", run(new String[]{"PERM=abc"})[0].getName());
        // A blank value counts as not given
        assertEquals("UNIX_SHELLS_V1", run(new String[]{"SCAN_LOCAL=", "SCAN_LOCAL=1"})[0].getName());
    }

    @Test
    public void filteredOutShellsKeepOnlyTheirNames() {
        // Neither run should report attributes for a shell: no account has this owner name, and
        // with local scanning off, shells on a local file system are skipped.
        String[][] runs = {{"OWNER=no-such-user-here"}, {"SCAN_LOCAL=0"}};
        for (int r = 0; r < runs.length; r++) {
            Vector rows = run(runs[r])[0].getDataVector();
            // More than one element means at least one shell row follows element 0.
            assertTrue(rows.size() > 1);
            for (int i = 1; i < rows.size(); i++) {
                Object[] record = (Object[]) rows.elementAt(i);
                assertNotNull(record[0]);
                assertNull(record[1]);
                assertNull(record[3]);
            }
        }
    }
}
