package unix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import unix.utils.UnixFile;

public class ShellsV1  extends CollectorV2 {
    
    private static final int RELEASE = 8;
    
    private static final String[] TABLENAME = new String[]{"UNIX_SHELLS_V1"};
    
    private static final String DESCRIPTION = "Description: This collector reports the contents of /etc/shells, and for each " +
    "shell listed, also reports if the shell exists and it's file permissions."; 
    
    private static final String[] PARAMETERS =  new String[]{
        "PERM", "OWNER", "GROUP", "SCAN_LOCAL", "SCAN_REMOTE"};
    
    private static final String[] COMPATIBLE_OS = new String[]{
        "AIX",
        "HP-UX",
        "LINUX",
        "SUNOS"
    };
    
    private static final int USERNAME_LENGTH = 32;
    
    private static final CollectorTable.Column[][] TABLE_DEFINITION = new CollectorTable.Column[][]{
        
        // UNIX_SHELLS_V1 
        new CollectorTable.Column[]{
            new CollectorTable.Column("SHELL", Types.VARCHAR, 256),
            new CollectorTable.Column("TEXT_PERMS", Types.VARCHAR, 11),
            new CollectorTable.Column("OCTAL_PERMS", Types.VARCHAR, 4),
            new CollectorTable.Column("OWNER", Types.VARCHAR, USERNAME_LENGTH),
            new CollectorTable.Column("GROUP", Types.VARCHAR, USERNAME_LENGTH)
        }
    };
    
    private static final String DEFAULT_UNIX_FILE = "/etc/shells";
    
    private static final int TOTAL_ATTRIBUTES = 5;

    private static Logger log;
    
    
    public String[] getCompatibleOS() {
        // Returns the shared array itself, not a copy.
        return COMPATIBLE_OS;    
    }
    
    public int getReleaseNumber() {
        return RELEASE;
    }
    
    public String getDescription() {
        return DESCRIPTION;    
    } 

    public Vector getParameters() {
        // A new Vector is built on each call, so callers can change it without affecting
        // PARAMETERS.
        Vector params = new Vector();
        params.addAll(Arrays.asList(PARAMETERS));
        return params;
    }
    
    public CollectorTable[] getTables() {
        CollectorTable[] tables = new CollectorTable[TABLENAME.length];
        for (int i = 0; i < TABLENAME.length; i++) {
            tables[i] = new CollectorTable(TABLENAME[i]);
            for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
                tables[i].addColumn(TABLE_DEFINITION[i][j]);    
            }    
        }
        return tables;
    }
    
    public Message[] executeV2() {
        initLog4j();
        log.info("Collector version: " + RELEASE);
        Message[] stats = null;
        Vector[] columns = null;
        CollectorTable[] tables = null;
        Object[] record = null;
        String[] headers = null;
        BufferedReader input = null;
        
        // Every return from here on calls exit first so the trace stays paired with this entry.
        entry(this, "executeV2");
        
        tables = getTables();
        
        // Create storage for the columns vectors
        columns = new Vector[TABLENAME.length];
        stats = new Message[TABLENAME.length];
        
        // Build the headers
        for (int i = 0; i < TABLENAME.length; i++) {
            // Row 0 of each table's data vector is always the header row of column names; data
            // rows follow it.
            stats[i] = new Message(TABLENAME[i]);
            columns[i] = tables[i].getColumns();
            headers = new String[columns[i].size()];
            for (int j = 0; j < columns[i].size(); j++) {
                headers[j] = ((CollectorTable.Column) columns[i].elementAt(j)).getName();
            }
            // Set the headers into the stats object
            stats[i].getDataVector().addElement(headers);
        }
        
        try {
            Vector perm = getParameterValues("PERM");
            Vector owner = getParameterValues("OWNER");
            Vector group = getParameterValues("GROUP");
            Vector local = getParameterValues("SCAN_LOCAL");
            Vector remote = getParameterValues("SCAN_REMOTE");
            
            String perm_filter = "";
            String owner_filter = "";
            String group_filter = "";

            // Construct the perm filter from a vector 
            for(int cnt = 0; cnt < perm.size(); cnt++){

                String e =(String)perm.elementAt(cnt);
                // Skip over empty values and only tack commas on after the first one    
                if(e != null && !(e.equals("")) ){
                        if(!perm_filter.equals("")){
                            perm_filter += ",";   
                        }
                    perm_filter += e.trim();
                }    

            }

            // Construct the owner filter from a vector 
            for(int cnt = 0; cnt < owner.size(); cnt++){

                String e =(String)owner.elementAt(cnt);
                // Skip over empty values and only tack commas on after the first one    
                if(e != null && !(e.equals("")) ){
                        if(!owner_filter.equals("")){
                            owner_filter += ",";   
                        }
                    owner_filter += e.trim();
                }    

            }

            // Construct the group filter from a vector 
            for(int cnt = 0; cnt < group.size(); cnt++){

                String e =(String)group.elementAt(cnt);
                // Skip over empty values and only tack commas on after the first one    
                if(e != null && !(e.equals("")) ){
                        if(!group_filter.equals("")){
                            group_filter += ",";   
                        }
                    group_filter += e.trim();
                }    

            }

            // An empty filter means no filtering
            if(perm_filter.equals("")){
                perm_filter = null;    
            }    
            if(owner_filter.equals("")){
                owner_filter = null;    
            }
            if(group_filter.equals("")){
                group_filter = null;    
            }

            // Clean up the local array in case its value is blank
            for(int i = 0; i < local.size(); i++){
                // The index is stepped back after a removal because the next element shifts into
                // this slot and would otherwise be skipped.
                if(local.elementAt(i) == null || local.elementAt(i).equals("")){
                    local.remove(i);
                    i--;
                }    
            }

            // Clean up the remote array in case its value is blank
            for(int i = 0; i < remote.size(); i++){
                if(remote.elementAt(i) == null || remote.elementAt(i).equals("")){
                    remote.remove(i);
                    i--;    
                }    
            }

            // Make sure only one value was specified for the local and remote parameters
            if(local.size() > 1){
                exit(this, "executeV2");
                return new Message[]{errorMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", 
                    "Parameter {0} cannot have more than one value.", new Object[]{"SCAN_LOCAL"})};    
            }
            if(remote.size() > 1){
                exit(this, "executeV2");
                return new Message[]{errorMessage("HCVHC0010E", "com.ibm.jac.msg.CollectorMessages", 
                    "Parameter {0} cannot have more than one value.", new Object[]{"SCAN_REMOTE"})};      
            }

            // Check for incorrect values in scan_local and scan_remote
            boolean scan_local = true;
            boolean scan_remote = true;
            
            // Each flag defaults to true when its parameter is absent or blank; only a trimmed "0"
            // or "1" is accepted.
            if(!local.isEmpty()){
                
                if( ((String)local.elementAt(0)).trim().equals("0") ){
                    scan_local = false;    
                }
                else if( ((String)local.elementAt(0)).trim().equals("1") ){
                    scan_local = true;    
                }
                else{    
                    exit(this, "executeV2");
                    return new Message[]{errorMessage("HCVHC0009E", "com.ibm.jac.msg.CollectorMessages", 
                        "Incorrect values for parameter {0} were specified.", new Object[]{"SCAN_LOCAL"})};
                }
            }
            if(!remote.isEmpty()){ 
                if( ((String)remote.elementAt(0)).trim().equals("0") ){
                        scan_remote = false;
                }
                else if( ((String)remote.elementAt(0)).trim().equals("1") ){
                    scan_remote = true;
                }
                else{
                    exit(this, "executeV2");
                    return new Message[]{errorMessage("HCVHC0009E", "com.ibm.jac.msg.CollectorMessages", 
                        "Incorrect values for parameter {0} were specified.", new Object[]{"SCAN_REMOTE"})};
                }
            }              

            // Check for special case where both local and remote are set to false
            if( (!scan_local) && (!scan_remote) ){
                exit(this, "executeV2");
                return new Message[]{errorMessage("HCVHC0015E", "com.ibm.jac.msg.CollectorMessages", 
                    "Both the {0} and {1} parameters have been set to 0 (false). At least one must be set to 1 (true).", 
                    new Object[]{"SCAN_LOCAL", "SCAN_REMOTE"})};
            }
            
            // Create an object for the shells file /etc/shells
            File shells_file = new File(DEFAULT_UNIX_FILE);
            
            // Check to see if the file exists
            if (!shells_file.exists()) {
                exit(this, "executeV2");    
                logMessage("HCVHC0011W", "com.ibm.jac.msg.CollectorMessages", 
                    "File {0} does not exist.", new Object[]{DEFAULT_UNIX_FILE});
                // A missing /etc/shells is only a warning; the tables are returned with just their
                // header rows.
                return stats;
            }
            
            // String to hold a single line of data from the file
            String line = null;

            Object[] attribs = null;
            boolean isEmptyFile;
            
            try {
                input = new BufferedReader(new FileReader(shells_file));
                // Set only once the file is open, so the error path above never reads it.
                isEmptyFile = true;
            }
            catch (Exception e) {
                stackTrace(e, this, "executeV2");
                exit(this, "executeV2");    
                return new Message[]{errorMessage("HCVHC0001E", "com.ibm.jac.msg.CollectorMessages", 
                    "An error occurred opening the file {0}.", new Object[]{DEFAULT_UNIX_FILE})};
            }

            // Loop through each line in the file
            while ( (line = input.readLine()) != null) {
                // make sure we have something on the line read in
                line=line.trim();
                // Check that the input isn't a comment or blank line
                if(line.length() > 1 && !line.startsWith("#") ){

                    // Create a new record to hold the data
                    record = new Object[columns[0].size()];
                    attribs = new Object[TOTAL_ATTRIBUTES];
                    
                    // Assign the data to the record
                    record[0] = line;
                    
                    File file = new File(line);
                    if (file.exists()) {
                        // Retrieve the attributes of the file
                        attribs = UnixFile.getAttributes(file, perm_filter, owner_filter, group_filter, scan_local, scan_remote);

                        // Check to make sure the attributes exist
                        if(attribs != null){

                            // Assign the attribute data to the record
                            record[1] = attribs[1];
                            record[2] = attribs[2];
                            record[3] = trimToLength((String)attribs[3], USERNAME_LENGTH);
                            record[4] = trimToLength((String)attribs[4], USERNAME_LENGTH);
                        }
                    }

                    // Set for every accepted line, whether or not the shell exists, so the warning
                    // below fires only when no data line was found.
                    isEmptyFile = false;
                    
                    // Add the record to the vector of data
                    stats[0].getDataVector().addElement(record);
                }
            }
            
            // If the file read in was empty, log a warning saying that
            if(isEmptyFile){
                logMessage("HCVHC0029W", "com.ibm.jac.msg.CollectorMessages", "The file {0} exists but does not contain any valid data.", 
                    new Object[] {shells_file});
            }
            
        }
        // Log an error message to the console saying what the file was and what error occurred
        catch (IOException e) {
            stackTrace(e, this, "executeV2");
            exit(this, "executeV2");    
            return new Message[]{errorMessage("HCVHC0002E", "com.ibm.jac.msg.CollectorMessages", 
                "An error occurred reading the file {0}.", new Object[]{DEFAULT_UNIX_FILE})};
        }
        
        // Log an error message if an exception occurred during the collection process
        catch (LocalizedException e) {
            stackTrace(e, this, "executeV2");    
            exit(this, "executeV2");    
            return new Message[]{errorMessage(e)};
        }    
        // Handle any runtime or other exceptions gracefully
        catch (Exception e) {
            stackTrace(e, this, "executeV2");    
            exit(this, "executeV2");    
            return new Message[]{errorMessage("HCVHC0000E", "com.ibm.jac.msg.CollectorMessages", 
                "The {0} collector encountered an exception in the {1} method. The following exception was not handled :" +
                "{2}.", new Object[] {"unix.any.ShellsV1", "executeV2", e.getClass().getName()})};
        }    
        
        // Ensure the input buffer is closed properly
        finally {
            // Runs on every return inside the try, including the early error returns, so the
            // reader is always closed once opened.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) { /* Ignore exceptions */
            }
        }

        exit(this, "executeV2");
        log.info("Ending execution");

        return stats;
    }    

    /**
     * Cuts the value to its first length characters, so a name fits the 32-wide OWNER and GROUP
     * columns. Null passes through unchanged.
     */
    private Object trimToLength(String value, int length) {
        if (value != null) {
            if (value.length() > length) {
                return value.substring(0, length);
            }
        }
        return value;        
    }    
    
    protected void initLog4j() {
        String className = this.getClass().getName();
        String FILE_SEPARATOR = System.getProperty("file.separator");
        // The configuration path is user.dir/scripts/<class name>/config/Log4j.properties, using
        // the platform file separator.
        String configDir = FILE_SEPARATOR + "scripts" + FILE_SEPARATOR 
            + className + FILE_SEPARATOR + "config" + FILE_SEPARATOR;

        String absoluteFilePath = 
            System.getProperty("user.dir") + configDir + "Log4j.properties";
        
        File file = new File(absoluteFilePath);
        
        if (file.exists()) {
            try {
                // The host name property is set before the configuration is read so the Log4j file
                // can refer to host.name.
                setLog4jEnv();
                PropertyConfigurator.configure(absoluteFilePath);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // With collector.debug=true (any case), the root logger and every logger known so far
            // are forced to DEBUG, overriding the file's levels.
            if ("true".equalsIgnoreCase(System.getProperty("collector.debug", "false"))) {
                Logger.getRootLogger().setLevel(Level.DEBUG);
                Enumeration currentLoggers = LogManager.getCurrentLoggers();
                if (currentLoggers != null) {
                    while (currentLoggers.hasMoreElements()) {
                        Logger configuredLogger = (Logger) currentLoggers.nextElement();
                        configuredLogger.setLevel(Level.DEBUG);
                    }
                }
            }

            // log is static, so later runs reuse the logger from the first run unless a
            // configuration file is found again.
            log = Logger.getLogger(className);

            if (log.isDebugEnabled()) {
                log.debug("Log4J has been successfully initialized.");
                log.debug("Class: " + className);
            }
        }

        // Make sure a logger exists even without a Log4j configuration file
        if (log == null) {
            log = Logger.getLogger(className);
        }
    }
    
    private void setLog4jEnv() 
        throws UnknownHostException {
        InetAddress addr = InetAddress.getLocalHost();

        String hostname = addr.getHostName();

        int idx = -1;

        // Keeps only the part before the first dot; "host1.dept.local" becomes "host1". A name
        // with no dot is kept whole.
        if ((idx = hostname.indexOf(".")) > -1) hostname = hostname.substring(
            0,
            idx);

        System.setProperty("host.name", hostname);
    }
}
