/*
 * Testing reaction that, when activated under its fixed key, asks the response-time service to
 * delete all non-system entries and returns a null value; its parameters are ignored.
 */
package com.torneno.urt.reaction.test;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;
import com.torneno.urt.persistence.UserResponseTimeService;

public class UserResponseTimeTestDeleteAllReaction extends InternalTestingReactionFunction {
    private static final String REACTION_KEY = "test.urt.deleteEndpointData";

    /**
     * Set once in the constructor and used on each activation.
     */
    private UserResponseTimeService userResponseTimeService;

    public UserResponseTimeTestDeleteAllReaction(UserResponseTimeService userResponseTimeService) {
        this.userResponseTimeService = userResponseTimeService;
    }

    @Override
    public String getKey() {
        return REACTION_KEY;
    }

    @Override
    public Value activate(Value[] parameters) {
        userResponseTimeService.deleteAllNonSystem();
        return Type.NULL.nullValue();
    }
}
