package com.galdarix.uhome.upcloud;

/**
 * Marks a step that builds part of an ApiServer's OkHttp client or Retrofit instance; the server
 * lists its initers in order.
 */
public interface Initer {
}
