/*
 * Declares the field annotation that JsonMapper reads by reflection, which is why it is kept at
 * runtime and allowed on fields only.
 */
package com.quavafen.worth.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a model field to a JSON key for JsonMapper. key names the value, parentKey an enclosing
 * object that holds it, defaultValue the text used when the key is absent, and arrayClass the
 * element class of an ArrayList field. An unset parentKey or defaultValue is
 * JsonInjectConstants.NULL_VALUE.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONInject {

    String key();

    String parentKey() default JsonInjectConstants.NULL_VALUE;

    String defaultValue() default JsonInjectConstants.NULL_VALUE;

    /**
     * Left at Object.class when the field is not an ArrayList.
     */
    Class<?> arrayClass() default Object.class;

    /**
     * True keeps the field out of JsonMapper.toJsonObject; it is still read from JSON.
     */
    boolean ignoreToJSON() default false;
}
