package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import java.util.List;

/**
 * Picks the wanted resource from a list, which may be empty; null when none fits.
 */
public interface UpResourceSelector {
    UpResourceInfo selectFrom(List<UpResourceInfo> list);
}
