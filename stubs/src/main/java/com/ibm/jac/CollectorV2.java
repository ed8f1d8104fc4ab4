/*
 * Stand-in for the host's collector API, which no registry serves. It holds only the members
 * that the collectors and the runner (host.RunCollector) call.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class CollectorV2 {

    private final Hashtable parameterValues = new Hashtable();

    public abstract String[] getCompatibleOS();

    public abstract int getReleaseNumber();

    public abstract String getDescription();

    public abstract Vector getParameters();

    public abstract CollectorTable[] getTables();

    public abstract Message[] executeV2();

    /** The host sets each value of a parameter before it calls executeV2. */
    public void addParameterValue(String name, String value) {
        Vector values = (Vector) parameterValues.get(name);
        if (values == null) {
            values = new Vector();
            parameterValues.put(name, values);
        }
        values.addElement(value);
    }

    /** A new Vector of the values set for the parameter, empty when none were set. */
    protected Vector getParameterValues(String name) throws LocalizedException {
        if (!getParameters().contains(name)) {
            throw new LocalizedException("HCVHC0003E", "com.ibm.jac.msg.CollectorMessages",
                "Parameter {0} is not a parameter of this collector.", new Object[]{name});
        }
        Vector values = (Vector) parameterValues.get(name);
        return values == null ? new Vector() : new Vector(values);
    }

    protected Message errorMessage(String key, String bundle, String defaultText, Object[] args) {
        Message message = new Message(key);
        message.getDataVector().addElement(MessageFormat.format(defaultText, args));
        return message;
    }

    protected Message errorMessage(LocalizedException e) {
        return errorMessage(e.key, e.bundle, e.defaultText, e.args);
    }

    protected void logMessage(String key, String bundle, String defaultText, Object[] args) {
        System.err.println(key + " " + MessageFormat.format(defaultText, args));
    }

    protected void entry(Object source, String method) {
        Logger.getLogger(source.getClass()).debug("Entering " + method);
    }

    protected void exit(Object source, String method) {
        Logger.getLogger(source.getClass()).debug("Exiting " + method);
    }

    protected void stackTrace(Throwable e, Object source, String method) {
        Logger.getLogger(source.getClass()).debug("Exception in " + method, e);
    }

    public static class CollectorTable {

        private final String name;

        private final Vector columns = new Vector();

        public CollectorTable(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void addColumn(Column column) {
            columns.addElement(column);
        }

        public Vector getColumns() {
            return columns;
        }

        public static class Column {

            private final String name;

            private final int sqlType;

            private final int size;

            public Column(String name, int sqlType, int size) {
                this.name = name;
                this.sqlType = sqlType;
                this.size = size;
            }

            public String getName() {
                return name;
            }

            public int getSqlType() {
                return sqlType;
            }

            public int getSize() {
                return size;
            }
        }
    }
}
