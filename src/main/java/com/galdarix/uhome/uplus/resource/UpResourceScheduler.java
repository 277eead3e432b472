package com.galdarix.uhome.uplus.resource;

import io.reactivex.v;

/**
 * Supplies the schedulers the repository uses: io() for work, ui() for delivering results.
 */
public interface UpResourceScheduler {

    v io();

    v daemon();

    v computation();

    v ui();
}
