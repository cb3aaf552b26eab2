package com.torneno.urt.cfg;

import org.springframework.core.env.Environment;

/**
 * The administrator's settings for user response times, read from the Spring environment.
 */
public class UserResponseTimesSysAdminConfiguration {

  static final String CAPTURING_DISABLED_SETTING = "urt.userResponseTimeCapturingDisabled";

  private final Environment environment;

  public UserResponseTimesSysAdminConfiguration(Environment environment) {
    this.environment = environment;
  }

  /**
   * Read on every call, so a changed setting shows at once. Defaults to false.
   */
  public boolean isUserResponseTimeCapturingDisabled() {
    return environment.getProperty(CAPTURING_DISABLED_SETTING, Boolean.class, false);
  }
}
