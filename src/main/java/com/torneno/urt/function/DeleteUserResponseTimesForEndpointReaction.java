/*
 * Exposes endpoint response-time deletion as a reaction under a fixed key: activate reads an
 * object URL stub and an optional view URL stub from its two parameters, hands both to the
 * response-time service for deletion, and reports TRUE.
 */
package com.torneno.urt.function;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.urt.persistence.UserResponseTimeService;

public class DeleteUserResponseTimesForEndpointReaction implements ReactionFunction {

    private static final String REACTION_KEY = "delete_endpoint_response_times_reaction";
    private final transient UserResponseTimeService userResponseTimeService;

    public DeleteUserResponseTimesForEndpointReaction(UserResponseTimeService userResponseTimeService) {
        this.userResponseTimeService = userResponseTimeService;
    }

    @Override
    public String getKey() {
        return REACTION_KEY;
    }
    
    @Override
    public Value activate(Value[] parameters) {
        ParameterCountException.check(parameters, 2, 2);
        String objectUrlStub = parameters[0].toString();
        // A null second parameter is passed on as a null view stub rather than converted to its
        // string form.
        String viewUrlStub = (Value.isNull(parameters[1])) ? null : parameters[1].toString();
        
        userResponseTimeService.deleteResponseTimesForEndpoint(objectUrlStub, viewUrlStub);
        return Value.TRUE;
    }
}
