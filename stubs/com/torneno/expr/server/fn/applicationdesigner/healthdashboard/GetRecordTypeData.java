// Stand-in for the host platform's class: the record types' names by url stub, the map that the
// endpoint functions take.
package com.torneno.expr.server.fn.applicationdesigner.healthdashboard;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.RecordTypeLinkBuilder;
import com.torneno.record.service.RecordTypeDefinitionService;

import java.util.Map;

public class GetRecordTypeData extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "getRecordTypeData");

    private final transient RecordTypeDefinitionService recordTypeDefinitionService;

    public GetRecordTypeData(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeLinkBuilder recordTypeLinkBuilder,
            LegacyServiceProvider legacyServiceProvider) {
        this.recordTypeDefinitionService = recordTypeDefinitionService;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext context) {
        check(values, 0, 0);
        Map<String, String> names = recordTypeDefinitionService.getNamesByUrlStub();
        return Type.MAP.valueOf(new ImmutableDictionary(names.keySet().toArray(new String[0]),
                names.values().stream().map(Type.STRING::valueOf).toArray(Value[]::new)));
    }
}
