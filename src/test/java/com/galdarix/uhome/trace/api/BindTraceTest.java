/*
 * Checks how trace nodes get their span ids. A step started with no parent opens a trace at span
 * 0.1, and the helper's later steps take the next child number under the binding. A node built to
 * answer another reuses that node's trace id and span id.
 */
package com.galdarix.uhome.trace.api;

import static org.junit.Assert.assertEquals;

import com.galdarix.uhome.trace.manager.SpanType;
import com.galdarix.uhome.trace.manager.TraceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The span nodes of a binding's trace: the steps of the SDK nest and follow each other by span id
 * under one trace id, and each end answers its start.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTraceTest {

    @Test
    public void stepsNestUnderTheBindingAndTheBindingAnswersTheApp() {
        BindTraceHelper helper = BindTraceHelper.getInstance();
        // With null there is no caller, so the node is a server-receive span that opens its own
        // trace at 0.1.
        TraceNode bind = helper.traceBindStart(null);
        TraceNode getInfo = helper.traceGetConfigInfo(bind);
        TraceNode sendInfo = helper.traceSendConfigInfo("0007A8C10001", false, getInfo);
        assertEquals(SpanType.SR, bind.getType());
        assertEquals("0.1", bind.getSpanId());
        assertEquals("0.1.1", getInfo.getSpanId());
        assertEquals("0.1.2", sendInfo.getSpanId());
        assertEquals(bind.getTraceId(), sendInfo.getTraceId());

        TraceNode appRequest = new TraceNode("trace-of-the-app", SpanType.CS, null, null);
        appRequest.setSpanId("0.3");
        // The answer copies span 0.3 and the trace id from the app's client-send node instead of
        // numbering a new span.
        TraceNode answer = TraceManager.getInstance().createQrCodeBindTrace("qr", appRequest);
        assertEquals("0.3", answer.getSpanId());
        assertEquals("trace-of-the-app", answer.getTraceId());
    }

    @Test
    public void aRequestStartedWithoutACallerOpensATraceThatTheNextStepJoins() {
        TraceNode request = TraceManager.getInstance().beginBindRequest("0007A8C10001", "https://bind.example", null);
        // Passing the request makes this step its follower at 0.2 in the same trace, not a child
        // at 0.1.1.
        TraceNode getInfo = TraceManager.getInstance().beginGetBindInfo("0007A8C10001", 1, "token", 30, request);
        assertEquals("0.1", request.getSpanId());
        assertEquals("0.2", getInfo.getSpanId());
        assertEquals(request.getTraceId(), getInfo.getTraceId());
    }
}
