/*
 * Base for incoming notifications: handling an instance passes the instance itself to whatever
 * handler the subclass returns from getNotifyHandler.
 */
package com.galdarix.uhome.usdk.base.json;

import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;

public abstract class BasicNotify extends InComing {

  protected abstract NotifyHandler getNotifyHandler();

  @Override
  public void handle() {
    getNotifyHandler().onNotify(this);
  }

  @Override
  public String toString() {
    return "BasicNotify{" +
        "}";
  }
}
