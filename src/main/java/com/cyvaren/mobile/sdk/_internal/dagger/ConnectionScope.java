package com.cyvaren.mobile.sdk._internal.dagger;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * One instance per NFC reader: the reader's connection, authenticator and secure messaging state.
 */
@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ConnectionScope {
}
