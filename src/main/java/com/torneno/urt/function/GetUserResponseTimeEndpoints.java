/*
 * Lists endpoints with user response-time data as an expression function, limited to the URL stubs
 * the caller supplies as visible along with their names. eval casts the second argument to a
 * dictionary, returns an empty result when it has no entries, and otherwise hands the paging
 * argument, the dictionary and the context to the endpoints service.
 */
package com.torneno.urt.function;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.urt.GetUserResponseTimeEndpointsService;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class GetUserResponseTimeEndpoints extends Function {
    
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "getUserResponseTimeEndpoints_appian_internal");
    
    private final transient GetUserResponseTimeEndpointsService getUserResponseTimeEndpointsService;
    
    public static final List<String> KEYWORDS = ImmutableList.of("pagingInfo", "visibleUrlStubToNameMap");
    
    public GetUserResponseTimeEndpoints(GetUserResponseTimeEndpointsService getUserResponseTimeEndpointsService) {
        this.getUserResponseTimeEndpointsService = getUserResponseTimeEndpointsService;
        setKeywords(KEYWORDS.toArray(new String[] {}));
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        check(value, 2, 2);
        
        Dictionary visibleUrlStubToNameDictionary = (Dictionary) Type.DICTIONARY.castStorage(value[1], context);
        // With no visible stubs nothing can match, so the service is skipped and the result is
        // built directly from 0 and an empty list.
        if (visibleUrlStubToNameDictionary.isEmpty()) {
            return GetUserResponseTimeEndpointsService.buildUrtResultsMap(0, new ArrayList<>());
        }
        
        return getUserResponseTimeEndpointsService.getEndpoints(value[0], visibleUrlStubToNameDictionary, context);
    }
}
