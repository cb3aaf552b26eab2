package com.torneno.urt;

import com.torneno.urt.cfg.UserResponseTimesSysAdminConfiguration;
import com.torneno.urt.persistence.UserResponseTimeService;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Imported by both URT configurations. The database comes from setting urt.jdbcUrl, so a test can
 * give each context its own.
 */
@Configuration
public class UserResponseTimePersistenceSpringConfig {
    // An in-memory database that lives as long as the JVM. DriverManagerDataSource opens a new
    // connection each time, so another in-memory URL needs DB_CLOSE_DELAY=-1 too.
    static final String DEFAULT_JDBC_URL = "jdbc:h2:mem:urt;DB_CLOSE_DELAY=-1";

    // The table is created, if missing, before the service gets the DataSource.
    @Bean
    public UserResponseTimeService userResponseTimeService(Environment environment) {
        DataSource dataSource = new DriverManagerDataSource(environment.getProperty("urt.jdbcUrl", DEFAULT_JDBC_URL));
        new ResourceDatabasePopulator(new ClassPathResource("urt-schema.sql")).execute(dataSource);
        return new UserResponseTimeService(dataSource);
    }

    @Bean
    public UserResponseTimesSysAdminConfiguration userResponseTimesSysAdminConfiguration(Environment environment) {
        return new UserResponseTimesSysAdminConfiguration(environment);
    }
}
