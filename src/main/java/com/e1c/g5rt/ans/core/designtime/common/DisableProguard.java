package com.e1c.g5rt.ans.core.designtime.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Аннотация, что этот класс нельзя оптимизировать.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface DisableProguard {
}
