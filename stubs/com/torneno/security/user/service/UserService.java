// Stand-in for the host platform's class: the user directory, held in memory.
package com.torneno.security.user.service;

import com.torneno.suiteapi.personalization.User;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UserService {

    private final Map<String, User> usersByUsername = new LinkedHashMap<>();

    /** The user of that name, made with a new id and UUID the first time it is asked for. */
    public synchronized User getUserCreateIfNeeded(String username) {
        return usersByUsername.computeIfAbsent(username,
                name -> new User((long) usersByUsername.size() + 1, name, UUID.randomUUID().toString()));
    }

    /** The known ones of those ids, with their usernames. */
    public synchronized Map<Long, String> getUsernamesFromIds(Set<Long> ids) {
        Map<Long, String> usernames = new HashMap<>();
        usersByUsername.values().stream().filter(user -> ids.contains(user.getId()))
                .forEach(user -> usernames.put(user.getId(), user.getUsername()));
        return usernames;
    }

    public synchronized User getUser(String username) {
        return usersByUsername.get(username);
    }
}
