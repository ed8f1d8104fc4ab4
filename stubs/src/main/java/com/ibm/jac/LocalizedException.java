/*
 * Stand-in for the host's collector API: an error that carries its message key, bundle, default
 * text and arguments.
 */
package com.ibm.jac;

import java.text.MessageFormat;

public class LocalizedException extends Exception {

    final String key;

    final String bundle;

    final String defaultText;

    final Object[] args;

    public LocalizedException(String key, String bundle, String defaultText, Object[] args) {
        super(key + " " + MessageFormat.format(defaultText, args));
        this.key = key;
        this.bundle = bundle;
        this.defaultText = defaultText;
        this.args = args;
    }
}
