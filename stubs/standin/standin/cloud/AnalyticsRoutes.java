package standin.cloud;

import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics;
import com.galdarix.uhome.analytics.protobuffer.TraceDILog;
import com.galdarix.uhome.analytics.protobuffer.TraceDNSLog;
import com.galdarix.uhome.analytics.protobuffer.TraceNetLog;
import com.galdarix.uhome.analytics.protobuffer.TraceNodeLog;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the analytics event gateway (events.example) and the trace collector
 * (trace.example). It decodes each upload by its command code (events) or business id (traces)
 * and keeps the decoded reports, so a run can show what the app reported.
 */
public final class AnalyticsRoutes {
    /** The app registered with the analytics service: the manifest's U_ANALYTICS_APPID and APPKEY. */
    static final String APP_ID = "analytics-app-id-placeholder";
    static final String APP_KEY = "analytics-app-key-placeholder";

    private static final Map<String, Parser<? extends Message>> EVENT_TYPES = new HashMap<>();
    private static final Map<String, Parser<? extends Message>> TRACE_TYPES = new HashMap<>();
    private static final List<Message> EVENTS = new CopyOnWriteArrayList<>();
    private static final List<Message> TRACES = new CopyOnWriteArrayList<>();

    static {
        EVENT_TYPES.put("1001", MessageAnalytics.FirstStartData.parser());
        EVENT_TYPES.put("1002", MessageAnalytics.StartData.parser());
        EVENT_TYPES.put("1003", MessageAnalytics.EventDurationData.parser());
        EVENT_TYPES.put("1004", MessageAnalytics.EventData.parser());
        EVENT_TYPES.put("1005", MessageAnalytics.ExceptionData.parser());
        EVENT_TYPES.put("1006", MessageAnalytics.LocationData.parser());
        EVENT_TYPES.put("2001", MessageAnalytics.BatchData.parser());
        TRACE_TYPES.put("op", TraceDILog.UTraceMain.parser());
        TRACE_TYPES.put("bind", TraceNodeLog.UTraceMain.parser());
        TRACE_TYPES.put("dns", TraceDNSLog.UTraceMain.parser());
        TRACE_TYPES.put("net", TraceNetLog.UTraceMain.parser());
    }

    private AnalyticsRoutes() {
    }

    static void register() {
        // the client counts any non-empty answer as accepted, an empty one as refused
        CloudStandIn.route("POST", "events\\.example", "/loggateway/v3/usdklog", request -> {
            Parser<? extends Message> parser = EVENT_TYPES.get(request.header("cmd"));
            Message report = APP_ID.equals(request.header("aid")) && parser != null ? parse(parser, request.body) : null;
            if (report == null) {
                return new CloudStandIn.Reply(400, null, new byte[0]);
            }
            EVENTS.add(report);
            return CloudStandIn.Reply.json("{\"retCode\":\"00000\",\"retInfo\":\"success\"}");
        });
        CloudStandIn.route("POST", "trace\\.example", "/utracelog/v1/collector", request -> {
            String sign = GatewayRoutes.sha256Hex(request.header("appId") + APP_KEY + request.header("timestamp"));
            Parser<? extends Message> parser = TRACE_TYPES.get(request.header("bId"));
            if (!APP_ID.equals(request.header("appId")) || !sign.equals(request.header("sign"))) {
                return CloudStandIn.Reply.json("{\"retCode\":\"10001\",\"retInfo\":\"invalid sign\"}");
            }
            Message trace = parser == null ? null : parse(parser, request.body);
            if (trace == null) {
                return CloudStandIn.Reply.json("{\"retCode\":\"10002\",\"retInfo\":\"unknown trace\"}");
            }
            TRACES.add(trace);
            return CloudStandIn.Reply.json("{\"retCode\":\"00000\",\"retInfo\":\"success\"}");
        });
    }

    /** Event reports received so far (first start, start, duration, event, ...), oldest first. */
    public static List<Message> events() {
        return new ArrayList<>(EVENTS);
    }

    /** Trace uploads received so far, each a UTraceMain, oldest first. */
    public static List<Message> traces() {
        return new ArrayList<>(TRACES);
    }

    private static Message parse(Parser<? extends Message> parser, byte[] body) {
        try {
            return parser.parseFrom(body);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }
}
