/*
 * Pings a list of hosts on a worker thread. PingOptions collects the settings and build creates
 * the tool. start spawns a thread that walks the hosts, probes each one count times in ping, and
 * reports one list per round through the listener. A single running flag is shared by start, stop
 * and the worker; every loop checks it, so stop ends a run between probes and suppresses any
 * further results.
 */
package com.galdarix.library.common.network;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pings each host in turn on a worker thread (InetAddress.isReachable, so ICMP where the process
 * may send it and a TCP echo probe otherwise) and reports one PingResult per host. Errors are
 * reported as "in ping" (already running), "ping fail" (the run failed) or the text given to stop.
 */
public class PingTool {

    public interface PingListener {
        void onProgress(double progress);

        void onResults(List<PingResult> results);

        void onError(String message);
    }

    public static class PingOptions {
        private List<String> hosts = new ArrayList<>();
        private int count = 4;
        private int packetSize = 56;
        private boolean verbose;
        /**
         * Per-probe limit in milliseconds, cast to int when it is passed to isReachable.
         */
        private long timeout = 1000L;
        /**
         * Pause between sequences of one host, in milliseconds. A value of 0 or below means no
         * pause, and no pause ever follows a host's last sequence.
         */
        private long interval = 0L;
        /**
         * When set, the whole host list is pinged again and again until stop, with each round
         * reported as its own list.
         */
        private boolean repeat;

        public PingOptions setHosts(List<String> hosts) {
            // Null becomes an empty list, so a single run then reports an empty result list
            // straight away.
            this.hosts = hosts == null ? new ArrayList<String>() : hosts;
            return this;
        }

        public PingOptions setCountAndPacketSize(int count, int packetSize) {
            this.count = count;
            this.packetSize = packetSize;
            return this;
        }

        public PingOptions setVerbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }

        public PingOptions setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public PingOptions setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public PingOptions setRepeat(boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        public PingTool build() {
            return new PingTool(this);
        }
    }

    private final PingOptions options;
    /**
     * Shared between caller and worker: start sets it, and stop or the ending worker clears it.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private volatile PingListener listener;
    /**
     * Holds the most recently started thread, so that a finishing worker can tell whether it is
     * still the current one.
     */
    private volatile Thread worker;

    private PingTool(PingOptions options) {
        this.options = options;
    }

    public boolean isRunning() {
        return running.get();
    }

    public void start(PingListener pingListener) {
        // compareAndSet makes a second start during a run fail with "in ping" on the caller's
        // thread instead of launching another worker.
        if (!running.compareAndSet(false, true)) {
            pingListener.onError("in ping");
            return;
        }
        listener = pingListener;
        Thread thread = new Thread(this::run, "PingTool");
        worker = thread;
        thread.start();
    }

    /**
     * Ends a run; its listener gets the given text as an error and no results.
     */
    public void stop(String reason) {
        // Only the call that flips running from true to false reports, so a second stop, or a stop
        // after the run ended, produces no callback.
        if (running.compareAndSet(true, false) && listener != null) {
            listener.onError(reason);
        }
    }

    private void run() {
        // Copied once so that a later start replacing the listener cannot redirect this run's
        // callbacks.
        PingListener current = listener;
        try {
            do {
                List<PingResult> results = new ArrayList<>();
                for (String host : options.hosts) {
                    // Checking per host lets stop take effect between hosts; a stopped run drops
                    // its partial list.
                    if (!running.get()) {
                        return;
                    }
                    results.add(ping(host, current));
                }
                // A stop during the last host's probes keeps that round's results from being
                // delivered.
                if (running.get()) {
                    current.onResults(results);
                }
            } while (options.repeat && running.get());
        } catch (Exception e) {
            // Reached when a sleep between probes is interrupted or when onResults throws. After
            // stop, no error is reported.
            if (running.get()) {
                current.onError("ping fail");
            }
        } finally {
            // Only the current worker clears the flag, so an old thread finishing after stop and a
            // new start cannot end the new run.
            if (worker == Thread.currentThread()) {
                running.set(false);
            }
        }
    }

    private PingResult ping(String host, PingListener current) throws InterruptedException {
        PingResult result = new PingResult();
        result.setUrl(host);
        result.setPacketLength(options.packetSize);
        Map<Integer, PingResult2> samples = new HashMap<>();
        // fastest is replaced by the first reply's time. slowest can start at 0 because measured
        // times are never negative.
        double fastest = 0, slowest = 0, total = 0;
        int received = 0;
        // Sending stops once running clears, so sendCount counts only the sequences actually
        // tried.
        for (int seq = 1; seq <= options.count && running.get(); seq++) {
            PingResult2 sample = new PingResult2();
            sample.setStartTime(System.currentTimeMillis());
            long begin = System.nanoTime();
            try {
                // The name is looked up for every sequence inside the timed span, so lookup time
                // counts in the cost. A failed lookup is caught below and becomes that sequence's
                // error.
                if (InetAddress.getByName(host).isReachable((int) options.timeout)) {
                    sample.setReceiveTime(System.currentTimeMillis());
                    // Converts nanoseconds to milliseconds: 12,500,000 ns gives 12.5.
                    double cost = (System.nanoTime() - begin) / 1e6;
                    sample.setTimeUse(cost);
                    fastest = received == 0 ? cost : Math.min(fastest, cost);
                    slowest = Math.max(slowest, cost);
                    total += cost;
                    received++;
                    // Progress reports the running average of replies so far: replies of 10 and 20
                    // ms report 10 and then 15.
                    current.onProgress(total / received);
                } else {
                    sample.setError("timeout");
                }
            } catch (Exception e) {
                sample.setError(e.toString());
            }
            samples.put(seq, sample);
            result.setSendCount(seq);
            // An interrupt during this sleep is not caught here and escapes to run.
            if (options.interval > 0 && seq < options.count) {
                Thread.sleep(options.interval);
            }
        }
        result.setReceiveCount(received);
        // Loss as a percentage of sent probes: 4 sent and 1 received gives 75.0.
        result.setPacketLossRate(result.getSendCount() == 0 ? 0
                : (result.getSendCount() - received) * 100.0 / result.getSendCount());
        result.setFastestTimeCost(fastest);
        result.setSlowestTimeCost(slowest);
        result.setAverageTimeCost(received == 0 ? 0 : total / received);
        result.setSequenceNumber2Result(samples);
        return result;
    }
}
