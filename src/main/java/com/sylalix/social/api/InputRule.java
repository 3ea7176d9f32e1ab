/*
 * Pairs each rule with an Android pattern; matches accepts a value only when the whole string
 * fits, and rejects null without using the pattern.
 */
package com.sylalix.social.api;

import java.util.regex.Pattern;

import android.util.Patterns;

/**
 * The rules MeRequest.validate checks a profile field against before it is sent.
 */
public enum InputRule {
	EMAIL_ADDRESS(Patterns.EMAIL_ADDRESS),
	PHONE_NUMBER(Patterns.PHONE);

	private final Pattern pattern;

	private InputRule(Pattern pattern) {
		this.pattern = pattern;
	}

	public boolean matches(String value) {
		return value != null && pattern.matcher(value).matches();
	}
}
