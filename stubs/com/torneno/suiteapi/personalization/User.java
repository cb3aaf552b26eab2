// Stand-in for the host platform's class: a user of the environment.
package com.torneno.suiteapi.personalization;

public class User {

    private final Long id;
    private final String username;
    private final String uuid;

    public User(Long id, String username, String uuid) {
        this.id = id;
        this.username = username;
        this.uuid = uuid;
    }

    public Long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }
}
