/*
 * Wraps PingTool: Builder collects settings into PingTool.PingOptions and builds a PingTool from
 * them, and ping starts that tool with a listener that turns its events into PingListener calls.
 */
package com.galdarix.uhome.usdk.config;

import com.galdarix.library.common.network.PingResult;
import com.galdarix.library.common.network.PingTool;
import com.galdarix.uhome.usdk.api.uSDKPingResult;

import java.util.ArrayList;
import java.util.List;

public class Pinger {

    public interface PingListener {
        void onAverageDelay(double delayInNanoSecond);

        void onResults(List<uSDKPingResult> results);

        void onError(String error);
    }

    public static class Builder {

        /**
         * Each setter writes into this one options object and returns the builder, so calls can be
         * chained before build.
         */
        PingTool.PingOptions config = new PingTool.PingOptions();

        public Builder setHosts(List<String> hosts) {
            this.config.setHosts(hosts);

            return this;
        }

        /**
         * Passes the repeat count and packet size to the options unchanged.
         */
        public Builder setPacketParams(int repeat, int nanPacketSize) {
            this.config.setCountAndPacketSize(repeat, nanPacketSize);

            return this;
        }

        public Builder setVerbose(boolean verbose) {
            this.config.setVerbose(verbose);

            return this;
        }

        public Builder setTimeout(long timeout) {
            this.config.setTimeout(timeout);

            return this;
        }

        public Builder setInterval(long interval) {
            this.config.setInterval(interval);

            return this;
        }

        public Pinger build() {
            return new Pinger(this.config.build());
        }
    }

    PingTool pinger;

    private Pinger(PingTool pingTool) {
        this.pinger = pingTool;
    }

    /**
     * Progress values go straight to onAverageDelay. A null result list becomes onError("no
     * result"), while an empty list gives an empty onResults. Each PingResult is wrapped in a
     * uSDKPingResult in the same order.
     */
    public void ping(PingListener listener) {
        pinger.start(new PingTool.PingListener() {
            @Override
            public void onProgress(double delay) {
                listener.onAverageDelay(delay);
            }

            @Override
            public void onResults(List<PingResult> list) {
                if (list == null) {
                    listener.onError("no result");
                    return;
                }

                List<uSDKPingResult> newList = new ArrayList<>();
                for (PingResult result : list) {
                    newList.add(new uSDKPingResult(result));
                }

                listener.onResults(newList);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }
}
