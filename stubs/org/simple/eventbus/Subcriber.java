package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the event bus library's subscriber annotation (no registry serves the library):
 * marks a one-parameter method that receives the events posted with its tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subcriber {
    /**
     * Only a tag: the library's annotation also takes a thread mode, which this stub never reads.
     */
    String tag() default "";
}
