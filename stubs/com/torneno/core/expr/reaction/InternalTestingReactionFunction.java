// Stand-in for the host platform's class: the base of reactions that exist for testing.
package com.torneno.core.expr.reaction;

public abstract class InternalTestingReactionFunction implements ReactionFunction {
}
