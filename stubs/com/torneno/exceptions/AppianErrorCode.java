// Stand-in for the host platform's class: an error code that can travel by its name.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public interface AppianErrorCode {

    /** The ErrorCode of that name, or null when there is none. */
    static AppianErrorCode toErrorCode(String name) {
        try {
            return ErrorCode.valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
