// Stand-in for the host platform's class: a function's name within its domain.
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Objects;

public final class Id implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Domain domain;
    private final String name;

    public Id(Domain domain, String name) {
        this.domain = domain;
        this.name = name;
    }

    public Domain getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Id && domain == ((Id) o).domain && name.equals(((Id) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(domain, name);
    }

    @Override
    public String toString() {
        return domain.name().toLowerCase() + "!" + name;
    }
}
