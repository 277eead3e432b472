/*
 * Base for outgoing requests that carry a serial number and report at most one onResp result to a
 * callback, either the real reply or a timeout error. A caller first runs prepare, which stores
 * the callback and handler and schedules the timeout task; handle then registers the request with
 * RequestRegistry so a reply can reach setResponse. setResponse and the timeout task race on the
 * respEd flag, and whichever sets it first calls onResp. A TrueResponseCallback also gets
 * onTrueResp for each matching reply, even after a timeout.
 */
package com.galdarix.uhome.usdk.base.json;

import android.os.Handler;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.RequestCallback;
import com.galdarix.uhome.usdk.base.api.TrueResponseCallback;
import com.galdarix.uhome.usdk.base.dispatch.RequestRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasicReq extends OutGoing {

  @JsonField(name = "sn")
  private int sn = RequestRegistry.getInstance().nextSn();

  @JsonField(serialize = false)
  private Handler handler;
  @JsonField(serialize = false)
  private Class<?> mReqClass;
  @JsonField(serialize = false)
  private AtomicBoolean respEd = new AtomicBoolean(false);
  @JsonField(serialize = false)
  private BasicResp response;
  @JsonField(serialize = false)
  private RequestCallback respCallback;
  @JsonField(serialize = false)
  private String mContent;

  protected BasicReq() {
  }

  public int getSn() {
    return sn;
  }

  public void handle() {
    RequestRegistry.getInstance().register(this);
  }

  @SuppressWarnings("unchecked")
  public void setResponse(BasicResp response) {
    // The callback is set only by prepare, so without prepare the reply is dropped and not even
    // stored.
    if (respCallback == null) {
      return;
    }

    this.response = response;

    //这里已经超时了就不用管
    if (respEd.compareAndSet(false, true)) {
      // Removes the scheduled timeout task from the handler's queue; respEd already stops it from
      // reporting.
      if (handler != null) {
        handler.removeCallbacks(timeoutRunnable);
      }

      Class<BasicResp> responseClass = ProtocolProcessor.getResponseClass(getClass());
      uSDKLogger.d("sendRequest [%d] ok,return [%s]", getSn(), this.response);
      try {
        // A null reply, or one whose class differs from the class mapped for this request, is
        // reported as ERR_USDK_TIMEOUT. For example, a plain BasicResp arriving for a
        // ModuleStartReq, which expects ModuleStartResp, makes the caller see the timeout error.
        if (this.response != null && responseClass.equals(this.response.getClass())) {
          respCallback.onResp(this.response);
        } else {
          respCallback.onResp(ProtocolProcessor.createResponseByErrorConst(responseClass, ErrorConst.ERR_USDK_TIMEOUT));
        }
      } catch (Exception e) {
        uSDKLogger.e("response error<%s>!!! protocol req: %s -resp: %s", e.getMessage(), mReqClass, responseClass);
      }
    }

    // Runs on every setResponse call whatever the state of respEd, so a matching reply that
    // arrives after the timeout still reaches onTrueResp.
    if (respCallback instanceof TrueResponseCallback) {
      Class<BasicResp> responseClass = ProtocolProcessor.getResponseClass(getClass());
      uSDKLogger.d("sendRequest [%d] ok, true return [%s]", getSn(), this.response);
      try {
        TrueResponseCallback trueResponseCallback = (TrueResponseCallback) respCallback;
        if (this.response != null && responseClass.equals(this.response.getClass())) {
          trueResponseCallback.onTrueResp(this.response);
        }
      } catch (Exception e) {
        uSDKLogger.e("onTrueResp error<%s>!!! protocol req: %s -resp: %s", e.getMessage(), mReqClass, responseClass);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private Runnable timeoutRunnable = new Runnable() {

    @Override
    public void run() {
      if (respCallback == null) {
        return;
      }
      // Reports only if no reply has taken the flag yet.
      if (respEd.compareAndSet(false, true)) {
        // mReqClass is the concrete request class stored by prepare; an unmapped class falls back
        // to BasicResp.
        Class<BasicResp> responseClass = ProtocolProcessor.getResponseClass(mReqClass);
        uSDKLogger.e("sendRequest [%d] timeout ", getSn());
        try {
          respCallback.onResp(ProtocolProcessor.createResponseByErrorConst(responseClass, ErrorConst.ERR_USDK_TIMEOUT));
        } catch (Exception e) {
          uSDKLogger.e("timeout error<%s>!!! protocol req: %s -resp: %s", e.getMessage(), mReqClass,
                  responseClass);
        }
      }
    }
  };

  public String getContent() {
    return mContent;
  }

  /**
   * Serializes once into mContent. getContent returns null until this runs, and later field
   * changes do not show in it.
   */
  public void init() {
    mContent = buildJson();
  }

  /**
   * Must run before the reply can arrive. It arms timeoutRunnable to fire after timeout
   * milliseconds on h, so h must not be null.
   */
  public void prepare(Handler h, long timeout, RequestCallback callback) {
    this.respCallback = callback;
    this.handler = h;
    this.mReqClass = getClass();
    h.postDelayed(timeoutRunnable, timeout);
  }

  @Override
  public String toString() {
    return "BasicReq{" + "sn=" + getSn() + '}';
  }

}
