package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.mathutil.Text;

public class JsonTest {

    @Test
    public void readsNestedObjectsAndArrays() {
        JsonObject reply = new JsonObject(
                "{\"code\":0,\"message\":\"\",\"user\":{\"uId\":10001,\"uName\":\"a\"},"
                + "\"list\":[{\"id\":7},[1,2],\"x\",null],\"big\":12345678901,\"ok\":true}");
        assertEquals(0, reply.getInt(new Text("code")));
        assertEquals(10001, reply.getObject(new Text("user")).getInt(new Text("uId")));
        JsonArray list = reply.getArray(new Text("list"));
        assertEquals(4, list.length());
        assertEquals(7, list.getObject(0).getInt(new Text("id")));
        assertEquals(2, list.getArray(1).getInt(1));
        assertEquals("x", list.getText(2).value);
        assertNull(list.getObject(3));
        assertEquals("12345678901", reply.getText(new Text("big")).value);
        assertTrue(reply.getBoolean(new Text("ok")));
        assertFalse(reply.has(new Text("missing")));
        assertEquals(0, reply.getInt(new Text("missing")));
        assertNull(reply.getText(new Text("missing")));
    }

    @Test
    public void writesWhatItReadsWithEscapes() {
        JsonObject body = new JsonObject();
        body.put(new Text("op"), new Text("say \"hi\"\\\n\u0001\u4e2d"));
        body.put(new Text("uid"), 5);
        JsonArray ids = new JsonArray();
        ids.add(Integer.valueOf(3));
        JsonObject inner = new JsonObject();
        inner.put(new Text("flag"), true);
        ids.add(inner);
        body.put(new Text("ids"), ids);
        String text = body.toString();
        assertEquals("{\"op\":\"say \\\"hi\\\"\\\\\\n\\u0001\u4e2d\",\"uid\":5,\"ids\":[3,{\"flag\":1}]}", text);

        JsonObject back = new JsonObject(text);
        assertEquals("say \"hi\"\\\n\u0001\u4e2d", back.getText(new Text("op")).value);
        assertEquals(text, back.toText().value);
        JsonArray parsed = new JsonArray();
        parsed.parse(new Text("[\"\\u0041\\t\"]"));
        assertEquals("A\t", parsed.getText(0).value);
    }

    @Test
    public void rejectsMalformedReplies() {
        String[] bad = {"", "{\"code\":0", "{\"code\" 0}", "{\"a\":1,}", "[1 2]", "{\"a\":tru}",
                "{\"a\":\"open}", "{\"a\":1} x", "<html>"};
        for (String s : bad) {
            try {
                new JsonObject(s);
                fail("accepted " + s);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
