package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * module_start_resp: the reply's error number tells the result.
 */
public class ModuleStartResp extends BasicResp {
}
