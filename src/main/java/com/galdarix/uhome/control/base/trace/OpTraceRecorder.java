/*
 * Times one device operation from start to acknowledgement and appends the result to a Trace as an
 * "opack" DITraceNode. The constructor records the start time, the manager's network type and the
 * device status under the manager's op-list key. report adds the status under the ack-list key and
 * builds the node from the error code, protocol type, transport, elapsed span and extras as JSON.
 * With a null trace the constructor and report do nothing, though addExtra still fills the map.
 */
package com.galdarix.uhome.control.base.trace;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.manager.TraceSource;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.SessionState;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.HashMap;
import java.util.Map;

public class OpTraceRecorder {
    private Trace trace;
    private String bizName;
    private long startTime;
    /**
     * Extra key-value pairs, serialized into the "ipm" entry of the node.
     */
    private Map<String, Object> extras = new HashMap<>(10);
    private AbsControlDevice operation;
    private String notifyType;

    /**
     * With a null trace this returns before touching operation, so operation may then be null.
     * Otherwise operation and its device manager must be non-null, or this throws
     * NullPointerException.
     */
    public OpTraceRecorder(final Trace trace, final String bizName, final AbsControlDevice operation, final long startTime) {
        if (trace == null) {
            return;
        }
        this.trace = trace;
        this.bizName = bizName;
        this.operation = operation;
        this.startTime = startTime;
        final BaseControlService deviceMgr = operation.getDeviceManager();
        this.notifyType = deviceMgr.getNetworkType();
        // Snapshot of the status at start; report adds the status at acknowledgement under the
        // ack-list key, so both appear when the two keys differ.
        this.extras.put(deviceMgr.getOperListKey(), operation.getStatus().getValue());

        uSDKLogger.d("traceId: %s, bName: %s, op: ts = %d", trace.getTraceId(), bizName, startTime);
    }

    public OpTraceRecorder(final Trace trace, final String bizName, final AbsControlDevice operation) {
        // Uses the current time as the start of the measured span.
        this(trace, bizName, operation, System.currentTimeMillis());
    }

    public void addExtra(final String key, final Object value) {
        this.extras.put(key, value);
    }

    public void report(final uSDKError error) {
        // Each call appends another node and overwrites the ack-list entry in extras.
        if (this.trace == null) {
            return;
        }
        final long endTime = System.currentTimeMillis();
        uSDKLogger.d("traceId: %s, bName: %s, opack: ts = %d", this.trace.getTraceId(), this.bizName, endTime);
        final BaseControlService deviceMgr = operation.getDeviceManager();
        this.extras.put(deviceMgr.getAckListKey(), operation.getStatus().getValue());
        final DITraceNode node = new DITraceNode("opack", this.bizName, this.operation.getDevId(),
                String.valueOf(error == null ? ErrorConst.ERR_INTERNAL.getErrorId() : error.getCode()),
                SessionState.getInstance().getAccessToken());
        node.add("pipe", String.valueOf(deviceMgr.getProtocolType()));
        node.add("sys", TraceSource.USDK.name());
        node.add("ts", String.valueOf(endTime));
        node.add("prot", deviceMgr.getTransport(operation));
        // Example: a start of 1000 and an end of 1250 give span "250".
        node.add("span", String.valueOf(endTime - this.startTime));
        if (this.extras.size() > 0) {
            node.add("ipm", JsonUtil.toJsonString(this.extras));
        }
        node.add("ntype", this.notifyType);
        this.trace.addDITraceNode(node);
    }
}
