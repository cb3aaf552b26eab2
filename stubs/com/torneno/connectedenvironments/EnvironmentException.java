// Stand-in for the host platform's class: a connected environment that can't be reached.
package com.torneno.connectedenvironments;

public class EnvironmentException extends Exception {

    public EnvironmentException(String message) {
        super(message);
    }
}
