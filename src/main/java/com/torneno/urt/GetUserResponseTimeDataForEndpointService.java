/*
 * Lists one page of response times for a single endpoint, identified by object type, object URL
 * stub and view URL stub, and returns them as a map holding the total count and the rows. User ids
 * on the page are turned into usernames in one batch call. If the flag is set, those usernames are
 * then mapped to user UUIDs in a second batch call. The two public methods differ only in that
 * flag.
 */
package com.torneno.urt;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.common.ResultList;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.personalization.User;
import com.torneno.urt.persistence.UserResponseTime;
import com.torneno.urt.persistence.UserResponseTimeService;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.torneno.core.expr.portable.Type.DOUBLE;
import static com.torneno.core.expr.portable.Type.INTEGER;
import static com.torneno.core.expr.portable.Type.STRING;

public class GetUserResponseTimeDataForEndpointService {

  private final UserResponseTimeService userResponseTimeService;
  /**
   * Resolves user ids to usernames.
   */
  private final UserService rdbmsUserService;
  /**
   * Resolves usernames to User objects, whose UUIDs are used when the flag is set.
   */
  private final com.torneno.suiteapi.personalization.UserService kUserService;

  public GetUserResponseTimeDataForEndpointService(UserResponseTimeService userResponseTimeService,
      UserService rdbmsUserService,
      com.torneno.suiteapi.personalization.UserService kUserService) {
    this.userResponseTimeService = userResponseTimeService;
    this.rdbmsUserService = rdbmsUserService;
    this.kUserService = kUserService;
  }


  public Value getEndpointDataWithUsernames(String objectType,
      String objectUrlStub,
      String viewUrlStub,
      PagingInfo pagingInfo) {
    return getEndpointData(objectType, objectUrlStub, viewUrlStub, pagingInfo, false);
  }

  public Value getEndpointDataWithUserUuids(String objectType,
      String objectUrlStub,
      String viewUrlStub,
      PagingInfo pagingInfo) {
    return getEndpointData(objectType, objectUrlStub, viewUrlStub, pagingInfo, true);
  }

  private Value getEndpointData(String objectType,
                                String objectUrlStub,
                                String viewUrlStub,
                                PagingInfo pagingInfo,
                                boolean usersAsUserUuids) {
    // Paging is converted to zero-based before the query; the returned map is read for "data" (the
    // rows) and "totalCount".
    Map<String, Object> responseTimeData =
        userResponseTimeService.listResponseTimesForEndpoint(objectType, objectUrlStub, viewUrlStub, pagingInfo.toZeroBased());
    List<UserResponseTime> responseTimes = (List<UserResponseTime>) responseTimeData.get("data");
    // Resolving all ids up front gives one user lookup per page instead of one per row.
    Map<Long, String> userIdsToUsernames = getUsernamesFromResponseTime(rdbmsUserService, responseTimes);
    // The flag picks both the lookup map and the key name, so rows carry either "username" or
    // "userUuid", never both.
    Map<Long, String> userIdsToUserRepresentation = usersAsUserUuids ? getUserUuidsFromUsernames(userIdsToUsernames) : userIdsToUsernames;
    String userRepresentationKey = usersAsUserUuids ? "userUuid" : "username";
    List<ImmutableDictionary> resultsAsDictionary = new ArrayList<>();
    // Each row's user is found by userId in the resolved map; a user absent from the map yields
    // STRING.valueOf(null) for that field.
    for (UserResponseTime responseTime : responseTimes) {
      ImmutableDictionary d = new ImmutableDictionary(
          new String[]{
              "id",
              "responseTimeInMs",
              userRepresentationKey,
              "createdTs",
              "recordInstanceId"
          },
          new Value[]{
              INTEGER.valueOf(responseTime.getId().intValue()),
              INTEGER.valueOf(responseTime.getResponseTimeInMs()),
              STRING.valueOf(userIdsToUserRepresentation.get(responseTime.getUserId())),
              DOUBLE.valueOf(Cast.toKTimestamp(responseTime.getCreatedTs())),
              STRING.valueOf(responseTime.getRecordInstanceId())
          }
      );
      resultsAsDictionary.add(d);
    }

    // The count passed here is the total across pages, not the size of this page.
    return GetUserResponseTimeEndpointsService.buildUrtResultsMap((Integer) responseTimeData.get("totalCount"), resultsAsDictionary);
  }

  /**
   * The HashSet drops repeated ids; for example, five rows written by two users produce a single
   * call with two ids.
   */
  private static Map<Long, String> getUsernamesFromResponseTime(UserService userService, List<UserResponseTime> responseTimes) {
    Set<Long> userIds = new HashSet<>();
    for (UserResponseTime responseTime : responseTimes) {
      userIds.add(responseTime.getUserId());
    }
    return userService.getUsernamesFromIds(userIds);
  }

  /**
   * Inverts id-to-username so that each returned User can be traced back to its id. For example,
   * {7:"alice", 9:"bob"} becomes {"alice":7, "bob":9}; the usernames are fetched, and the result
   * is {7:uuidOfAlice, 9:uuidOfBob}. If two ids share a username, Collectors.toMap throws
   * IllegalStateException. Users that the service does not return are left out of the result.
   */
  @VisibleForTesting
  Map<Long, String> getUserUuidsFromUsernames(Map<Long, String> userIdsToUsernames) {
    Map<String, Long> usernamesToUserIds =
        userIdsToUsernames.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));

    String[] usernameArray = usernamesToUserIds.keySet().toArray(new String[]{});
    ResultList resultList = kUserService.getUsersList(usernameArray);
    Map<Long, String> results = new HashMap<>();
    // getResults is cast to User[], so the service must return a User array for this loop to run.
    for (User user : (User[]) resultList.getResults()) {
      results.put(usernamesToUserIds.get(user.getUsername()), user.getUuid());
    }
    return results;
  }
}
