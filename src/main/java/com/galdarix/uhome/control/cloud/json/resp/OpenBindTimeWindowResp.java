package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * cloud_open_user_bind_time_window_resp: its error number only.
 */
public class OpenBindTimeWindowResp extends BasicResp {
}
