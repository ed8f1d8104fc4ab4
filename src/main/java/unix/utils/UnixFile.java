package unix.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Arrays;

public class UnixFile {
    
    // File store types of network file systems; every other type is a local one
    private static final String[] REMOTE_FILE_SYSTEMS = new String[]{
        "nfs", "nfs3", "nfs4", "cifs", "smbfs", "smb3", "afs", "fuse.sshfs",
        "ncpfs", "9p", "ceph", "glusterfs", "fuse.glusterfs", "lustre", "gpfs"
    };
    
    // The ls -l type letter, indexed by the file type bits of the mode (S_IFMT >> 12)
    private static final String TYPE_LETTERS = "?pc?d?b?-?l?s???";
    
    private static final String RWX = "rwxrwxrwx";
    
    /**
     * Returns the path, the text and 4-digit octal permissions, the owner and the group of the
     * file, links followed; or null when the file is not to be reported: its file system is not
     * scanned, or a filter (comma-separated entries, null for none) is given and no entry of it
     * matches the file.
     */
    public static Object[] getAttributes(File file, String permFilter, String ownerFilter, 
        String groupFilter, boolean scanLocal, boolean scanRemote) throws IOException {
        Path path = file.toPath();
        
        boolean remote = Arrays.asList(REMOTE_FILE_SYSTEMS).contains(Files.getFileStore(path).type());
        if ((remote && !scanRemote) || (!remote && !scanLocal)) {
            return null;
        }
        
        PosixFileAttributes attributes = Files.readAttributes(path, PosixFileAttributes.class);
        int mode = ((Integer) Files.getAttribute(path, "unix:mode")).intValue();
        String octal = String.format("%04o", Integer.valueOf(mode & 07777));
        String owner = attributes.owner().getName();
        String group = attributes.group().getName();
        
        if (!matches(permFilter, octal, true) || !matches(ownerFilter, owner, false) 
            || !matches(groupFilter, group, false)) {
            return null;
        }
        
        StringBuffer text = new StringBuffer();
        text.append(TYPE_LETTERS.charAt((mode >> 12) & 017));
        for (int i = 0; i < RWX.length(); i++) {
            text.append((mode & (0400 >> i)) != 0 ? RWX.charAt(i) : '-');
        }
        // setuid, setgid and sticky show over the execute bits, in capitals where execute is off
        if ((mode & 04000) != 0) {
            text.setCharAt(3, (mode & 0100) != 0 ? 's' : 'S');
        }
        if ((mode & 02000) != 0) {
            text.setCharAt(6, (mode & 010) != 0 ? 's' : 'S');
        }
        if ((mode & 01000) != 0) {
            text.setCharAt(9, (mode & 01) != 0 ? 't' : 'T');
        }
        
        return new Object[]{file.getPath(), text.toString(), octal, owner, group};
    }
    
    private static boolean matches(String filter, String value, boolean isOctal) {
        if (filter == null) {
            return true;
        }
        String[] entries = filter.split(",");
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i].trim();
            // Permissions compare as numbers, so 755 and 0755 both match
            if (isOctal ? Integer.parseInt(entry, 8) == Integer.parseInt(value, 8) : entry.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
