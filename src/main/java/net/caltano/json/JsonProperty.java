/*
 * Runtime retention is what lets ObjectFactory find these marks on methods by reflection while the
 * app runs.
 */
package net.caltano.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public one-argument setter that ObjectFactory fills from the JSON key value().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsonProperty {
    String value();
}
