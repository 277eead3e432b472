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

    private AtomicBoolean nodeEnabled = new AtomicBoolean(true);
    private AtomicBoolean diEnabled = new AtomicBoolean(true);

    private static class InstanceHolder {
        private static TraceManager instance = new TraceManager();
    }

    private TraceManager() {
    }

    public static TraceManager getInstance() {
        return InstanceHolder.instance;
    }

    // businessId & TraceImpl
    private HashMap<String, TraceContext> traceImpls = new HashMap<String, TraceContext>();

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

    public TraceContext getTrace(String businessId) {
        TraceContext impl = traceImpls.get(businessId);
        if (impl == null) {
            uSDKLogger.e("no TraceImpl found in traceImplHashMap, App must call Trace.createTrace(businessId) first !!!");
        }
        return impl;
    }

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
                if (prevNode1 == null) {
                    if (prevNode2 == null) {
                        curSpan.setSpanId("0.1");
                    } else {
                        String prevSpanID2 = prevNode2.getSpanId();
                        int index2 = prevSpanID2.lastIndexOf('.');
                        String str2 = prevSpanID2.substring(index2 + 1);
                        int number2 = Integer.parseInt(str2) + 1;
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
                        if (prevSpanID1.compareTo(prevSpanID2) <= 0) {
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
                if (relatedSRNode != null) {
                    curSpan.setSpanId(relatedSRNode.getSpanId().concat(".1"));
                } else {
                    if (relatedCSNode != null) {
                        String prevSpanID = relatedCSNode.getSpanId();
                        int index = prevSpanID.lastIndexOf('.');
                        String str = prevSpanID.substring(index + 1);
                        int number = Integer.parseInt(str) + 1;
                        curSpan.setSpanId(prevSpanID.substring(0, index + 1) + String.valueOf(number));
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

        int mapId = map.hashCode();
        uSDKLogger.d("addDNSNode map<%d> is : <%s>", mapId, map);
        ErrorConst errorConst = sendEvent("dns", map);
        uSDKLogger.d("addDNSNode sendEvent map<%d> ret %s", mapId, errorConst);
        return errorConst;
    }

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
        ErrorConst errorConst = sendEvent("op", map);
        uSDKLogger.d("addDINode sendEvent map<%d> ret %s", mapId, errorConst);
        return errorConst;
    }

    private ErrorConst sendEvent(String eventId, HashMap<String, String> map) {
        Context context = SdkConfig.getInstance().getContext();
        boolean ret = MobEventSender.getInstance().sendEvent(context, eventId, map);
        return ret ? ErrorConst.RET_USDK_OK : ErrorConst.ERR_INTERNAL;
    }
}
