// Stand-in for the host platform's class: the public user API, reading the same user directory.
package com.torneno.suiteapi.personalization;

import com.torneno.suiteapi.common.ResultList;

import java.util.Arrays;
import java.util.Objects;

public class UserService {

    private final com.torneno.security.user.service.UserService directory;

    public UserService(com.torneno.security.user.service.UserService directory) {
        this.directory = directory;
    }

    /** The known users of those names, as a User[]. */
    public ResultList getUsersList(String[] usernames) {
        return new ResultList(Arrays.stream(usernames).map(directory::getUser).filter(Objects::nonNull).toArray(User[]::new));
    }
}
