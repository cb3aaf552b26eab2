// Stand-in for the host platform's class: where in an expression an evaluation stands.
package com.torneno.core.expr;

public class EvalPath {
}
