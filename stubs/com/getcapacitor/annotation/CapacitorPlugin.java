// Stand-in for Capacitor's @CapacitorPlugin (see README): the name the bridge knows a plugin by.
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    /**
     * Required here, with no default and none of the other elements Capacitor's has.
     */
    String name();
}
