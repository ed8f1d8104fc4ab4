/*
 * Stand-in for the host's collector API: a message a collector returns, named by its table or
 * message key, with its rows in the data vector.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {

    private final String name;

    private final Vector dataVector = new Vector();

    public Message(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Vector getDataVector() {
        return dataVector;
    }
}
