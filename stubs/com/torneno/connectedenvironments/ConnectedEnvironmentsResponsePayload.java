// Stand-in for the host platform's class: an answer from a connected environment; a non-null error
// code marks a failure.
package com.torneno.connectedenvironments;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public abstract class ConnectedEnvironmentsResponsePayload extends ConnectedEnvironmentsPayload {

    public abstract ErrorCode getErrorCode();
}
