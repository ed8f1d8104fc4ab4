/*
 * Stand-in for the host agent: loads the collector named by the first argument, sets each
 * following NAME=VALUE as a value of that parameter, prints what the collector says of itself,
 * runs it and prints every message it returns, one row a line with tab-separated fields.
 */
package host;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Vector;

public class RunCollector {

    public static void main(String[] args) throws Exception {
        CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            int equals = args[i].indexOf('=');
            collector.addParameterValue(args[i].substring(0, equals), args[i].substring(equals + 1));
        }

        System.out.println("Release: " + collector.getReleaseNumber());
        System.out.println(collector.getDescription());
        System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
        System.out.println("Parameters: " + collector.getParameters());
        CollectorV2.CollectorTable[] tables = collector.getTables();
        for (int i = 0; i < tables.length; i++) {
            System.out.println("Table " + tables[i].getName());
            Vector columns = tables[i].getColumns();
            for (int j = 0; j < columns.size(); j++) {
                CollectorV2.CollectorTable.Column column = (CollectorV2.CollectorTable.Column) columns.elementAt(j);
                System.out.println("  " + column.getName() + " (SQL type " + column.getSqlType() + ", size " + column.getSize() + ")");
            }
        }

        Message[] messages = collector.executeV2();
        for (int i = 0; i < messages.length; i++) {
            System.out.println(messages[i].getName());
            Vector rows = messages[i].getDataVector();
            for (int j = 0; j < rows.size(); j++) {
                if (!(rows.elementAt(j) instanceof Object[])) {
                    System.out.println(rows.elementAt(j));
                    continue;
                }
                Object[] fields = (Object[]) rows.elementAt(j);
                StringBuffer line = new StringBuffer();
                for (int k = 0; k < fields.length; k++) {
                    line.append(k > 0 ? "\t" : "").append(fields[k] == null ? "" : fields[k]);
                }
                System.out.println(line);
            }
        }
    }
}
