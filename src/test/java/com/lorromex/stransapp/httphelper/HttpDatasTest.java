/*
 * Checks that HttpDatas.post answers a request that gets no server reply with a status "N" JSON
 * object instead of throwing.
 */
package com.lorromex.stransapp.httphelper;

import com.lorromex.stransapp.tools.BaseTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpDatasTest {

    @Test
    public void anUnreachableEndpointGivesStatusNWithTheCodesMessage() throws Exception {
        // The same value goes in as both of the first two arguments, so the post gets no response.
        String nm = BaseTools.ToBaseString("null");
        JSONObject reply = new JSONObject(HttpDatas.post(nm, nm, "getversionnumber", "{}"));

        assertEquals("N", reply.getString("status"));
        assertEquals("请求失败 服务器无响应", reply.getString("msg"));
    }
}
