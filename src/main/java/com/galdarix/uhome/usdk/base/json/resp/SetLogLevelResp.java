package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * set_log_level_resp: the reply's error number tells the result.
 */
public class SetLogLevelResp extends BasicResp {
}
