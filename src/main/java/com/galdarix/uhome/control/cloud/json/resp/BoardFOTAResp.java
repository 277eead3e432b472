package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * device_start_board_fota_resp: its error number only.
 */
public class BoardFOTAResp extends BasicResp {
}
