/*
 * Abstract RequestSender2 whose default send ignores the request and returns 0 without sending
 * anything.
 */
package com.galdarix.uhome.usdk.base.service;

import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public abstract class BaseRequestSender implements RequestSender2 {

  @Override public int send(BasicReq request) {
    return 0;
  }
}
