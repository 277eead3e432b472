package com.galdarix.library.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galdarix.library.json.annotation.JsonField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonFieldTest {
    static class Bean {
        @JsonField(name = "errNo")
        int errorNumber;
        @JsonField(name = "devId")
        String deviceId;
        @JsonField(serialize = false)
        String localOnly = "secret";
    }

    @Test
    public void writesWireNamesAndLeavesExcludedFieldsOut() {
        Bean bean = new Bean();
        bean.errorNumber = 3;
        bean.deviceId = "D1";
        String text = new JsonBuilder().put("x_resp", JsonConverter.toJson(bean)).build();
        assertEquals("{\"x_resp\":{\"errNo\":3,\"devId\":\"D1\"}}", text);
        assertFalse(text.contains("secret"));
    }

    @Test
    public void readsWireNamesIntoFields() {
        Bean bean = Json.parseObject("{\"errNo\":\"7\",\"devId\":\"D2\",\"deviceId\":\"ignored\"}", Bean.class);
        assertEquals(7, bean.errorNumber);
        assertEquals("D2", bean.deviceId);
        JsonObject tree = JsonParser.parseObject("{\"a\":{\"ret\":0,\"list\":[{\"k\":\"v\"}]}}");
        assertEquals(0, (int) tree.getJsonObject("a").getInteger("ret"));
        assertEquals("v", tree.getJsonObject("a").getJsonArray("list").getJsonObject(0).getString("k"));
    }
}
