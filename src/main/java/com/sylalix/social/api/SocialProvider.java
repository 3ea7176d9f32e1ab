/*
 * Login providers, stored and matched by lower-case name, with NONE meaning no saved choice.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum SocialProvider {
  FACEBOOK,
  GOOGLE,
  TWITTER,
  NONE;

  @Override
  public String toString() {
    return name().toLowerCase(Locale.US);
  }
}
