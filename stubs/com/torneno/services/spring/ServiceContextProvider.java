// Stand-in for the host platform's class: the context of the current service call; here the JVM's.
package com.torneno.services.spring;

import java.util.TimeZone;

public class ServiceContextProvider {

    public ServiceContext get() {
        return new ServiceContext(TimeZone.getDefault());
    }

    public static class ServiceContext {

        private final TimeZone timeZone;

        public ServiceContext(TimeZone timeZone) {
            this.timeZone = timeZone;
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }
    }
}
