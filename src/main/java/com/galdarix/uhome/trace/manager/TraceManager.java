/*
 * Builds trace events for the SDK and sends them through one shared instance. beginNode and
 * endNode pair a start node with an end node. report gives each node a dotted span id via
 * genSpanId, flattens it with its arguments into a string map, and hands it to addTraceNode, which
 * sends it through sendEvent to MobEventSender. addDnsNode, addNetNode and addDiNode stamp and
 * send their own maps on the same path. Two flags, both on at start, can switch off addTraceNode
 * (and with it every begin/end report) and addDiNode, while a map from business id to TraceContext
 * is filled by putTrace and read by getTrace.
 */
package com.galdarix.uhome.trace.manager;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.common.TraceConstants;
import com.galdarix.uhome.trace.event.MobEventSender;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.SessionState;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraceManager {

    /**
     * Gates addTraceNode, so when false every beginNode and endNode report is dropped while
     * beginNode still returns its node; starts true.
     */
    private AtomicBoolean nodeEnabled = new AtomicBoolean(true);
    /**
     * Gates addDiNode only; starts true.
     */
    private AtomicBoolean diEnabled = new AtomicBoolean(true);

    private static class InstanceHolder {
        /**
         * The JVM creates this instance when getInstance first touches the holder, and class
         * initialisation runs once even with concurrent callers.
         */
        private static TraceManager instance = new TraceManager();
    }

    /**
     * Private so getInstance is the only way to obtain a TraceManager.
     */
    private TraceManager() {
    }

    public static TraceManager getInstance() {
        return InstanceHolder.instance;
    }

    // businessId & TraceImpl
    private HashMap<String, TraceContext> traceImpls = new HashMap<String, TraceContext>();

    /**
     * A second call with the same businessId replaces the earlier context; storing null makes
     * getTrace log its error for that id.
     */
    public void putTrace(String businessId, TraceContext impl) {
        traceImpls.put(businessId, impl);
    }

    public boolean getNodeEnabled() {
        return this.nodeEnabled.get();
    }

    public void setNodeEnabled(boolean b) {
        this.nodeEnabled.set(b);
    }

    public boolean getDiEnabled() {
        return this.diEnabled.get();
    }

    public void setDiEnabled(boolean b) {
        this.diEnabled.set(b);
    }

    /**
     * Returns null, after an error log, when putTrace was never called for businessId.
     */
    public TraceContext getTrace(String businessId) {
        TraceContext impl = traceImpls.get(businessId);
        if (impl == null) {
            uSDKLogger.e("no TraceImpl found in traceImplHashMap, App must call Trace.createTrace(businessId) first !!!");
        }
        return impl;
    }

    /**
     * Routes by source: APP spans go to genAppSpanId with prevNode1 and lastSDKNode, USDK spans go
     * to genSdkSpanId, and any other source leaves the span id untouched.
     */
    void genSpanId(TraceSpan curSpan, TraceSource source, TraceNode prevNode1, TraceNode prevNode2, TraceNode lastSDKNode) {

        switch (source) {
            case APP:
                genAppSpanId(curSpan, prevNode1, lastSDKNode);
                break;
            case USDK:
                genSdkSpanId(curSpan, prevNode2, lastSDKNode);
                break;
            default:
        }
    }

    /**
     * Span ids are dot-separated counters such as 0.1.2. A CS span continues after whichever
     * previous node it has by adding one to the last segment, and a CR span reuses the id of the
     * CS it closes, so a request and its reply share one id.
     */
    private synchronized void genAppSpanId(TraceSpan curSpan, TraceNode prevNode1, TraceNode prevNode2) {
        if (curSpan == null) {
            return;
        }

        SpanType curSpanType = curSpan.getNode().getType();
        if (curSpanType == null) {
            return;
        }

        switch (curSpanType) {
            case CS:
                // With no previous node at all, a fresh sequence starts at 0.1.
                if (prevNode1 == null) {
                    if (prevNode2 == null) {
                        curSpan.setSpanId("0.1");
                    } else {
                        String prevSpanID2 = prevNode2.getSpanId();
                        // lastIndexOf gives -1 for an id with no dot, so the whole id is parsed
                        // and the prefix is empty: 7 becomes 8. A non-numeric last segment throws
                        // NumberFormatException.
                        int index2 = prevSpanID2.lastIndexOf('.');
                        String str2 = prevSpanID2.substring(index2 + 1);
                        int number2 = Integer.parseInt(str2) + 1;
                        // Keeps the prefix up to and including the last dot and appends the
                        // incremented counter: 0.1.4 becomes 0.1.5.
                        curSpan.setSpanId(prevSpanID2.substring(0, index2 + 1) + String.valueOf(number2));
                    }
                } else {
                    if (prevNode2 == null) {
                        String prevSpanID1 = prevNode1.getSpanId();
                        int index1 = prevSpanID1.lastIndexOf('.');
                        String str1 = prevSpanID1.substring(index1 + 1);
                        int number1 = Integer.parseInt(str1) + 1;
                        curSpan.setSpanId(prevSpanID1.substring(0, index1 + 1) + String.valueOf(number1));
                    } else {
                        String prevSpanID1 = prevNode1.getSpanId();
                        String prevSpanID2 = prevNode2.getSpanId();
                        // Compares only the last segments and continues from the larger one, and a
                        // tie picks prevNode2. Example: 0.3 and 0.1.5 compare 3 with 5, so 0.1.5
                        // is used and the result is 0.1.6.
                        if (Integer.parseInt(prevSpanID1.substring(prevSpanID1.lastIndexOf('.') + 1)) <= Integer.parseInt(prevSpanID2.substring(prevSpanID2.lastIndexOf('.') + 1))) {
                            prevSpanID1 = prevSpanID2;
                        }
                        int index = prevSpanID1.lastIndexOf('.');
                        String str = prevSpanID1.substring(index + 1);
                        int number = Integer.parseInt(str) + 1;
                        curSpan.setSpanId(prevSpanID1.substring(0, index + 1) + String.valueOf(number));
                    }
                }
                break;
            case CR:
                TraceNode curNode = curSpan.getNode();
                TraceNode csNode = curNode.getRelatedCSNode();
                // Without the related CS the span id is left as it was and only an error is
                // logged.
                if (csNode != null) {
                    curSpan.setSpanId(csNode.getSpanId());
                } else {
                    uSDKLogger.e("genAppSpanId CR, but csNode is null!");
                }
                break;
            default:
                uSDKLogger.e("genAppSpanId type error!");
                break;
        }
    }

    /**
     * For SDK nodes the id follows the node's own links, not the earlier nodes passed in: a CS
     * under an SR opens a child level, a CS after a CS takes the next sibling, CR and SS copy the
     * id of the node they close, and SR copies its caller's CS id.
     */
    private void genSdkSpanId(TraceSpan curSpan, TraceNode prevAppNode, TraceNode lastSDKNode) {
        if (curSpan == null) {
            return;
        }

        SpanType curSpanType = curSpan.getNode().getType();
        TraceNode curNode = curSpan.getNode();
        TraceNode relatedCSNode = curNode.getRelatedCSNode();
        TraceNode relatedSRNode = curNode.getRelatedSRNode();

        if (curSpanType == null) {
            return;
        }

        switch (curSpanType) {
            case CS:
                // The related SR wins over a related CS when both are set, adding one level: SR
                // 0.1 gives CS 0.1.1.
                if (relatedSRNode != null) {
                    curSpan.setSpanId(relatedSRNode.getSpanId().concat(".1"));
                } else {
                    // A CS following another CS takes the next sibling id, so 0.1.1 gives 0.1.2;
                    // with neither link a new sequence starts at 0.1.
                    if (relatedCSNode != null) {
                        String prevSpanID = relatedCSNode.getSpanId();
                        int index = prevSpanID.lastIndexOf('.');
                        String str = prevSpanID.substring(index + 1);
                        int number = Integer.parseInt(str) + 1;
                        curSpan.setSpanId(prevSpanID.substring(0, index + 1) + String.valueOf(number));
                    } else {
                        curSpan.setSpanId("0.1");
                    }
                }
                break;
            case CR:
                if (relatedCSNode != null) {
                    curSpan.setSpanId(relatedCSNode.getSpanId());
                } else {
                    uSDKLogger.e("genSDKSpanId CR, but csNode is null!");
                }
                break;
            case SR:
                // An SR shares the id of the CS that called it, so caller and callee line up;
                // without a caller it continues after lastSDKNode or starts at 0.1.
                if (relatedCSNode != null) {
                    curSpan.setSpanId(relatedCSNode.getSpanId());
                } else {
                    if (lastSDKNode == null) {
                        curSpan.setSpanId("0.1");
                    } else {
                        String prevSpanID = lastSDKNode.getSpanId();
                        int index = prevSpanID.lastIndexOf('.');
                        String str = prevSpanID.substring(index + 1);
                        int number = Integer.parseInt(str) + 1;
                        curSpan.setSpanId(prevSpanID.substring(0, index + 1) + String.valueOf(number));
                    }
                }
                break;
            case SS:
                if (relatedSRNode != null) {
                    curSpan.setSpanId(relatedSRNode.getSpanId());
                } else {
                    uSDKLogger.e("genSDKSpanId SS, but srNode is null!");
                }
                break;
            default:
                uSDKLogger.e("genSDKSpanId type error!");
                break;
        }
    }

    /**
     * Mutates the caller's map, overwriting any same keys: it adds the dns business id, the app
     * id, the token (empty when none is configured) and a millisecond timestamp, then sends the
     * map as event dns. Neither flag gates it.
     */
    public ErrorConst addDnsNode(HashMap<String, String> map) {
        if (map == null) {
            uSDKLogger.i("addDNSNode error : map is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        map.put("bId", "dns");
        map.put("aId", SdkConfig.getInstance().getAppId());
        String token = SdkConfig.getInstance().getToken();
        token = token == null ? "" : token;
        map.put("tk", token);
        map.put("ts", String.valueOf(System.currentTimeMillis()));

        // The hash code is taken once so both debug lines of this call carry the same tag.
        int mapId = map.hashCode();
        uSDKLogger.d("addDNSNode map<%d> is : <%s>", mapId, map);
        ErrorConst errorConst = sendEvent("dns", map);
        uSDKLogger.d("addDNSNode sendEvent map<%d> ret %s", mapId, errorConst);
        return errorConst;
    }

    /**
     * Works like addDnsNode, but each call gets a freshly generated uTraceId, tags the event as
     * coming from USDK and sends it as event net; it is also ungated.
     */
    public ErrorConst addNetNode(HashMap<String, String> map) {
        if (map == null) {
            uSDKLogger.i("addNetNode error : map is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        String uTraceId = TraceConstants.generateTraceId();
        map.put("uTraceId", uTraceId);
        map.put("bId", "net");
        map.put("aId", SdkConfig.getInstance().getAppId());
        map.put("sys", TraceSource.USDK.name());
        map.put("ts", String.valueOf(System.currentTimeMillis()));
        map.put("ver", SessionState.getInstance().getAccessToken());

        int mapId = map.hashCode();
        uSDKLogger.d("addNetNode map<%d> is : <%s>", mapId, map);
        ErrorConst errorConst = sendEvent("net", map);
        uSDKLogger.d("addNetNode sendEvent map<%d> ret %s", mapId, errorConst);
        return errorConst;
    }

    public ErrorConst addTraceNode(String name, HashMap<String, String> map) {
        // The flag is checked before the null test, so with tracing off even a null map yields
        // ERR_MODULE_UNSTARTED.
        if (!getNodeEnabled()) {
            uSDKLogger.i("addTraceNode error : MODULE_UNSTARTED");
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }

        if (map == null) {
            uSDKLogger.i("addTraceNode error : map is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        int mapId = map.hashCode();
        uSDKLogger.d("addTraceNode map<%d> is : <%s>", mapId, map);
        // name is passed unchanged as the event id.
        ErrorConst errorConst = sendEvent(name, map);
        uSDKLogger.d("addTraceNode sendEvent map<%d> ret %s", mapId, errorConst);
        return errorConst;
    }

    public ErrorConst addDiNode(HashMap<String, String> map) {
        if (!getDiEnabled()) {
            uSDKLogger.i("addDINode error : MODULE_UNSTARTED");
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }

        if (map == null) {
            uSDKLogger.i("addDINode error : map is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        int mapId = map.hashCode();
        uSDKLogger.d("addDINode map<%d> is : <%s>", mapId, map);
        // DI events always go out under event id op.
        ErrorConst errorConst = sendEvent("op", map);
        uSDKLogger.d("addDINode sendEvent map<%d> ret %s", mapId, errorConst);
        return errorConst;
    }

    /**
     * Records the node that starts one step of the SDK and returns it. A server step (SR) answers
     * the caller's client node and keeps its trace; a client step (CS) is a child of a server node
     * or the next sibling of a client node. Without a usable parent a new trace begins.
     *
     * @param args name, value, name, value... recorded with the node; null values are left out
     */
    public TraceNode beginNode(SpanType type, TraceNode parent, String bName, String devId, Object... args) {
        // A parent without a span id is treated as absent, so the node starts a new trace with a
        // fresh trace id instead of deriving ids from that parent.
        if (parent != null && parent.getSpanId() == null) {
            parent = null;
        }
        // A child inherits the parent's trace id, so every node of one flow shares it.
        String traceId = parent == null ? TraceConstants.generateTraceId() : parent.getTraceId();
        TraceNode node;
        // Only SR is honoured as requested, and any other type, SS and CR included, produces a CS.
        // A server parent is passed in the constructor's last slot; any other parent goes in the
        // third.
        if (type == SpanType.SR) {
            node = new TraceNode(traceId, SpanType.SR, parent, null);
        } else if (parent != null && (parent.getType() == SpanType.SR || parent.getType() == SpanType.SS)) {
            node = new TraceNode(traceId, SpanType.CS, null, parent);
        } else {
            node = new TraceNode(traceId, SpanType.CS, parent, null);
        }
        report(node, bName, devId, null, args);
        return node;
    }

    /**
     * Records the end of the step that node began: SS for a server node, CR for a client node.
     * A null node (tracing was off) records nothing.
     */
    public void endNode(TraceNode node, int code, String bName, String devId, Object... args) {
        if (node == null) {
            return;
        }
        // SR and SS both count as server nodes, so ending either emits SS, and every other type is
        // closed with CR. The end node keeps the start node's trace id.
        boolean server = node.getType() == SpanType.SR || node.getType() == SpanType.SS;
        TraceNode end = server ? new TraceNode(node.getTraceId(), SpanType.SS, null, node)
                : new TraceNode(node.getTraceId(), SpanType.CR, node, null);
        // The code is recorded as its decimal text, so -3 becomes "-3".
        report(end, bName, devId, String.valueOf(code), args);
    }

    private void report(TraceNode node, String bName, String devId, String code, Object... args) {
        // All three previous-node arguments are null, so ids come only from the node's related
        // nodes, and an SR or CS without links gets 0.1.
        genSpanId(new TraceSpan(node), TraceSource.USDK, null, null, null);
        HashMap<String, String> map = new HashMap<>();
        // args are read as key/value pairs. A trailing unpaired element is dropped, pairs with a
        // null value are skipped, and keys go through String.valueOf, so a null key becomes the
        // text null. Example: ("timeout", 30, "url", null) yields only timeout=30.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i + 1] != null) {
                map.put(String.valueOf(args[i]), String.valueOf(args[i + 1]));
            }
        }
        // The fixed fields are written after the caller's pairs, so they overwrite any pair that
        // uses the same key.
        map.put("uTraceId", node.getTraceId());
        if (node.getSpanId() != null) {
            map.put("uSpanId", node.getSpanId());
        }
        map.put("spanType", node.getType().name());
        map.put("bName", bName);
        if (devId != null) {
            map.put("dId", devId);
        }
        if (code != null) {
            map.put("code", code);
        }
        map.put("sys", TraceSource.USDK.name());
        map.put("aId", SdkConfig.getInstance().getAppId());
        map.put("ts", String.valueOf(System.currentTimeMillis()));
        // Every begin/end report is sent as event bind via addTraceNode, so it obeys the node
        // flag; its result is not passed back to the caller.
        addTraceNode("bind", map);
    }

    public TraceNode createBindNode(String devId, TraceNode caller) {
        // Opens the bindDevice server step under the caller's node; traceBindRequest closes it
        // with the matching SS.
        return beginNode(SpanType.SR, caller, "bindDevice", devId);
    }

    public void traceBindRequest(int ret, String devId, TraceNode node) {
        endNode(node, ret, "bindDevice", devId);
    }

    public TraceNode beginBindDevice(String devId, double timeout, TraceNode parent) {
        // timeout is a double, so it is recorded with a decimal part, for example 5.0.
        return beginNode(SpanType.CS, parent, "bindDeviceOnCloud", devId, "timeout", timeout);
    }

    public void endBindDevice(int code, String devId, TraceNode node) {
        endNode(node, code, "bindDeviceOnCloud", devId);
    }

    public TraceNode createQrCodeBindTrace(String qrCode, TraceNode csNode) {
        // Both QR-code variants open the same qrCodeBind server step and differ only in whether
        // the code is recorded; reportQrCodeBindError closes either one.
        return beginNode(SpanType.SR, csNode, "qrCodeBind", null, "qrCode", qrCode);
    }

    public TraceNode createEmptyQrCodeBindTrace(TraceNode csNode) {
        return beginNode(SpanType.SR, csNode, "qrCodeBind", null);
    }

    public void reportQrCodeBindError(int code, String devId, TraceNode node) {
        endNode(node, code, "qrCodeBind", devId);
    }

    public TraceNode beginBindRequest(String devId, String url, TraceNode parent) {
        return beginNode(SpanType.CS, parent, "bindRequest", devId, "url", url);
    }

    public void endBindRequest(int code, String devId, String url, TraceNode node) {
        endNode(node, code, "bindRequest", devId, "url", url);
    }

    public TraceNode beginGetBindInfo(String devId, int securityVersion, String accessToken, int timeout, TraceNode parent) {
        return beginNode(SpanType.CS, parent, "getBindInfo", devId, "secVer", securityVersion, "timeout", timeout);
    }

    public void endGetBindInfo(int code, String devId, int securityVersion, String bindInfo, TraceNode node) {
        endNode(node, code, "getBindInfo", devId, "secVer", securityVersion);
    }

    public TraceNode beginGatewayBind(String devId, String uplusId, TraceNode parent) {
        return beginNode(SpanType.CS, parent, "gatewayBind", devId, "typeId", uplusId);
    }

    public void endGatewayBind(int code, String devId, TraceNode node) {
        endNode(node, code, "gatewayBind", devId);
    }

    public TraceNode createPureBleBindTrace(String devId, int timeout, TraceNode csNode) {
        // Opens the pureBleBind server step, which reportPureBleBindError closes; the
        // pureBleConfig client step inside it is opened by beginPureBleBind and closed by
        // endPureBleBind.
        return beginNode(SpanType.SR, csNode, "pureBleBind", devId, "timeout", timeout);
    }

    public TraceNode beginPureBleBind(String devId, TraceNode parent) {
        return beginNode(SpanType.CS, parent, "pureBleConfig", devId);
    }

    public void endPureBleBind(int code, String devId, String extraId, TraceNode node) {
        endNode(node, code, "pureBleConfig", devId, "extraId", extraId);
    }

    public void reportPureBleBindError(int code, String devId, TraceNode node) {
        endNode(node, code, "pureBleBind", devId);
    }

    /**
     * Sends with the SDK's configured context and maps the boolean result: true gives RET_USDK_OK,
     * false gives ERR_INTERNAL.
     */
    private ErrorConst sendEvent(String eventId, HashMap<String, String> map) {
        Context context = SdkConfig.getInstance().getContext();
        boolean ret = MobEventSender.getInstance().sendEvent(context, eventId, map);
        return ret ? ErrorConst.RET_USDK_OK : ErrorConst.ERR_INTERNAL;
    }
}
