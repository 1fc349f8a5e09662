package com.elrotec.framework.versionsafe;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The framework version from which a class or method is there, e.g. "0.9.1"; VersionSafeTool
 * tells whether the running framework has it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AvailableAfterVersion {
    // Retained at run time so it can be read by reflection while the framework runs.
    String value();
}
