// Stand-in for the host platform's class: a typed value that can't become the object asked for.
package com.torneno.common.xml;

public class JaxbConversionException extends Exception {

    public JaxbConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
