/*
 * Fetches user response-time data for one endpoint as an expression function: eval takes four
 * positional arguments matching KEYWORDS, turns the paging argument into a PagingInfo with the
 * type service, and asks the data service for the endpoint's data with usernames attached.
 */
package com.torneno.urt.function;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.urt.GetUserResponseTimeDataForEndpointService;
import com.torneno.urt.PagingInfoConverter;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class GetUserResponseTimeDataForEndpoint extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "getUserResponseTimeDataForEndpoint_appian_internal");
    /**
     * Keyword order fixes the argument positions read in eval: 0 is the object type, 1 the object
     * URL stub, 2 the view URL stub and 3 the paging info.
     */
    public static final List<String> KEYWORDS = ImmutableList.of("objectType", "objectUrlStub", "viewUrlStub", "pagingInfo");
    
    private final transient TypeService typeService;
    private final transient GetUserResponseTimeDataForEndpointService getUserResponseTimeDataForEndpointService;
    
    public GetUserResponseTimeDataForEndpoint(TypeService typeService,
            GetUserResponseTimeDataForEndpointService getUserResponseTimeDataForEndpointService) {
        this.typeService = typeService;
        this.getUserResponseTimeDataForEndpointService = getUserResponseTimeDataForEndpointService;
        this.setKeywords(KEYWORDS.toArray(new String[] {}));
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        check(value, 4, 4);
        String objectType = value[0].toString();
        String objectUrlStub = value[1].toString();
        String viewUrlStub = value[2].toString();
        // An empty view stub means no view, so "" is passed on as null while a value such as
        // "summary" is passed as is.
        viewUrlStub = viewUrlStub.isEmpty() ? null : viewUrlStub;
        // The converter takes the paging argument in TypedValue form together with the type
        // service.
        TypedValue pagingInfoTV = (TypedValue) value[3].toTypedValue();
        PagingInfo pagingInfo = PagingInfoConverter.convertToPagingInfo(pagingInfoTV, typeService);
        return getUserResponseTimeDataForEndpointService.getEndpointDataWithUsernames(objectType, objectUrlStub,
                viewUrlStub, pagingInfo);
    }
}
