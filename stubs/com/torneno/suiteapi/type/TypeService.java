// Stand-in for the host platform's class: the type registry; this module only hands it on.
package com.torneno.suiteapi.type;

public class TypeService {
}
