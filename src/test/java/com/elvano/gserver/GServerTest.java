/*
 * Runs ElvaNoGServerSdkInter against a stub HTTP server under Robolectric and checks the Lua
 * chunks the bridge pushes. Each test restarts and clears the stub, seeds three servers, binds a
 * fresh activity and registers a new listener id. It then reads the nth message through luaGot.
 * Role tests seed data by posting straight to the stub or through create calls. They then poll the
 * stub's stored roles and the local GSDBUtil tables, because the role writes answer nothing to
 * Lua.
 */
package com.elvano.gserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvano.gserver.entity.GSDBRole;
import com.elvano.yzplaysdk.CommunityRun;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.gserver.utils.GSTools;
import com.elvivo.core.ElvaNoGServerSdkInter;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GServerTest {
    /**
     * Starts at 500 and is static, so it keeps rising across tests, and each test listens on its
     * own id.
     */
    private static int nextListener = 500;
    private int lua;
    private Cocos2dxActivity game;

    @Before
    public void start() throws Exception {
        StubServer.start();
        StubServer.clear();
        // s2's name holds embedded quotes, so the paging test also checks the escaping of Lua
        // strings.
        StubServer.setServers("[{\"serverId\":\"s1\",\"serverName\":\"One\",\"status\":1},"
                + "{\"serverId\":\"s2\",\"serverName\":\"Two \\\"new\\\"\",\"status\":2},"
                + "{\"serverId\":\"s4\",\"serverName\":\"Four\",\"status\":1}]");
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        ElvaNoGServerSdkInter.getInstance().init(game);
        lua = nextListener++;
        ElvaNoGServerSdkInter.setMessageListener(lua);
    }

    /** Waits until Lua has received count messages and answers the last. */
    private String luaGot(int count) throws InterruptedException {
        // Returns the last of the first count messages, so the nth call checks the nth message.
        return CommunityRun.luaGot(lua, count).get(count - 1);
    }

    /**
     * Builds the JSON that the role calls read; roleName is "N" plus the role id, and isMix is
     * false.
     */
    private static String role(String user, String server, String role, int level) {
        return "{\"gameId\":\"g1\",\"opId\":\"7\",\"userId\":\"" + user + "\",\"serverId\":\"" + server
                + "\",\"roleId\":\"" + role + "\",\"roleName\":\"N" + role + "\",\"roleLevel\":" + level + ",\"isMix\":false}";
    }

    /** Another device uploads roles of the user. */
    private static void uploadedElsewhere(String roles) throws Exception {
        // Posts straight to the stub's role update path, without the controller, so the roles
        // exist on the server but not in local storage.
        HttpURLConnection conn = (HttpURLConnection) new URL("https://gserver.example/role/update").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("{\"gameId\":\"g1\",\"opId\":\"7\",\"isMix\":false,\"roles\":" + roles + "}").getBytes("UTF-8"));
        }
        assertEquals(200, conn.getResponseCode());
    }

    /**
     * Returns null when the stub holds no role with that id; the delete test relies on this.
     */
    private static JsonObject serverRole(String roleId) {
        for (JsonObject role : StubServer.roles()) {
            if (role.get("roleId").getAsString().equals(roleId)) {
                return role;
            }
        }
        return null;
    }

    @Test
    public void serverListPagesComeBackToLua() throws Exception {
        // Page 2 of size 2 over three servers leaves only s4, while total still reports 3.
        ElvaNoGServerSdkInter.queryGameServers("{\"appKey\":\"k\",\"opId\":\"7\",\"userId\":\"u\",\"page\":2,\"size\":2,\"sign\":\"x\"}");
        assertEquals("return {type = 1, param = {total = 3, servers = {{serverId = \"s4\", serverName = \"Four\", status = 1}, }}}", luaGot(1));
        ElvaNoGServerSdkInter.queryGameServers("{\"appKey\":\"k\",\"opId\":\"7\",\"userId\":\"u\",\"page\":1,\"size\":2,\"sign\":\"x\"}");
        assertTrue(luaGot(2).contains("{serverId = \"s2\", serverName = \"Two \\\"new\\\"\", status = 2}"));
    }

    @Test
    public void serverListErrorsMapToControllerCodes() throws Exception {
        // Each pair is the retCode the stub answers with and the code Lua should receive; the nth
        // query is checked against message n.
        int[][] mapping = {{401, 0}, {402, -616}, {300, -611}, {200, -610}, {900, -613}, {901, -614}, {777, -602}};
        String query = "{\"appKey\":\"k\",\"opId\":\"7\",\"userId\":\"u\",\"page\":1,\"size\":2,\"sign\":\"x\"}";
        for (int i = 0; i < mapping.length; i++) {
            StubServer.answerRetCode("/server/list", mapping[i][0]);
            ElvaNoGServerSdkInter.queryGameServers(query);
            assertTrue(luaGot(i + 1).startsWith("return {type = 2, param = {code = " + mapping[i][1] + ", "));
        }
        // After one request to /server/list is failed by the stub, the code becomes -601.
        StubServer.failNext("/server/list", 1);
        ElvaNoGServerSdkInter.queryGameServers(query);
        assertTrue(luaGot(mapping.length + 1).startsWith("return {type = 2, param = {code = -601, "));
    }

    @Test
    public void rolesComeFromServerCheckedAgainstAppointedServersThenFromLocalStore() throws Exception {
        // r2 sits on s3, which is not among the seeded servers, and the expected answer holds only
        // r1.
        uploadedElsewhere("[{\"userId\":\"u1\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Nr1\",\"roleLevel\":9,\"loginTime\":100},"
                + "{\"userId\":\"u1\",\"serverId\":\"s3\",\"roleId\":\"r2\",\"roleName\":\"Nr2\",\"roleLevel\":4,\"loginTime\":50}]");
        String query = "{\"gameId\":\"g1\",\"opId\":\"7\",\"userId\":\"u1\",\"opGameId\":\"og\",\"isMix\":false}";
        ElvaNoGServerSdkInter.queryGameRoles(query);
        String expected = "return {type = 3, param = {roles = {{serverId = \"s1\", roleId = \"r1\", roleName = \"Nr1\", roleLevel = 9, loginTime = 100}, }}}";
        assertEquals(expected, luaGot(1));

        // The second query is answered from the local store before the network is asked.
        StubServer.failNext("/role/list", 1);
        ElvaNoGServerSdkInter.queryGameRoles(query);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, luaGot(2));
        // Gives any late message from the second query time to arrive. If one arrived, the type-4
        // check below would see it as message 3 and fail.
        Thread.sleep(300);
        luaGot(2);

        ElvaNoGServerSdkInter.queryGameRoles(query.replace("u1", "nobody"));
        assertEquals("return {type = 4, param = {code = 0, message = \"角色数据为空\"}}", luaGot(3));

        // With nothing stored, a failed server check is reported too.
        uploadedElsewhere("[{\"userId\":\"u9\",\"serverId\":\"s1\",\"roleId\":\"r9\",\"roleName\":\"Nr9\",\"roleLevel\":1,\"loginTime\":1}]");
        // u9's roles exist only on the server, so a failed server check leaves nothing to answer
        // with, and -601 is expected.
        StubServer.failNext("/server/appoint", 1);
        ElvaNoGServerSdkInter.queryGameRoles(query.replace("u1", "u9"));
        assertTrue(luaGot(4).startsWith("return {type = 4, param = {code = -601, "));
    }

    @Test
    public void createUpdateThrottledAndEnterGameReachServer() throws Exception {
        // Sets the interval to 600 first, so updates soon after the first are held back.
        ElvaNoGServerSdkInter.setUpdateInterval("{\"interval\":600}");
        ElvaNoGServerSdkInter.createRole(role("u2", "s1", "r3", 1));
        waitFor("r3", 1);
        GSDBUtil store = GSDBUtil.getInstance(game);
        // After a create, nothing is pending in the local update table.
        assertTrue(store.queryUpdateData("g1", "7").isEmpty());

        ElvaNoGServerSdkInter.updateRole(role("u2", "s1", "r3", 2));
        waitFor("r3", 2);
        // Polls for up to 80 × 25 ms, about 2 s, until the time of the first update has been
        // recorded.
        for (int i = 0; i < 80 && GSTools.getUpdateTime(game) == 0; i++) {
            Thread.sleep(25);
        }
        // Sent within the interval, this update stays local: the server keeps level 2, and one
        // pending row holds level 3.
        ElvaNoGServerSdkInter.updateRole(role("u2", "s1", "r3", 3));
        Thread.sleep(300);
        assertEquals(2, serverRole("r3").get("roleLevel").getAsInt());
        List<GSDBRole> pending = store.queryUpdateData("g1", "7");
        assertEquals(1, pending.size());
        assertEquals(3, pending.get(0).roleLevel);

        // With a negative interval, the next update goes through at once, and the pending row must
        // clear within about 1 s.
        ElvaNoGServerSdkInter.setUpdateInterval("{\"interval\":-5}");
        ElvaNoGServerSdkInter.updateRole(role("u2", "s1", "r3", 4));
        waitFor("r3", 4);
        for (int i = 0; i < 40 && !store.queryUpdateData("g1", "7").isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertTrue(store.queryUpdateData("g1", "7").isEmpty());

        long before = serverRole("r3").get("loginTime").getAsLong();
        // loginTime is in whole seconds, so waiting over one second ensures enterGame can store a
        // larger value.
        Thread.sleep(1100);
        ElvaNoGServerSdkInter.enterGame(role("u2", "s1", "r3", 4));
        for (int i = 0; i < 40 && serverRole("r3").get("loginTime").getAsLong() == before; i++) {
            Thread.sleep(25);
        }
        assertTrue(serverRole("r3").get("loginTime").getAsLong() > before);
    }

    private static void waitFor(String roleId, int level) throws InterruptedException {
        // Up to 80 polls 25 ms apart, about 2 s, before failing.
        for (int i = 0; i < 80; i++) {
            JsonObject role = serverRole(roleId);
            if (role != null && role.get("roleLevel").getAsInt() == level) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("server never had " + roleId + " at level " + level);
    }

    @Test
    public void deleteAnswersLuaAndMarksRoleDeleted() throws Exception {
        ElvaNoGServerSdkInter.createRole(role("u3", "s1", "r4", 1));
        ElvaNoGServerSdkInter.createRole(role("u3", "s2", "r5", 1));
        // Waits only for r5 before the deletes begin.
        waitFor("r5", 1);

        // retCode 900 maps to -613, as in the server list mapping, and success is false.
        StubServer.answerRetCode("/role/delete", 900);
        ElvaNoGServerSdkInter.deleteRole(role("u3", "s1", "r4", 1));
        assertEquals("return {type = 5, param = {success = false, code = -613, message = \"签名错误\"}}", luaGot(1));

        ElvaNoGServerSdkInter.deleteRole(role("u3", "s1", "r4", 1));
        assertEquals("return {type = 5, param = {success = true, code = 1, message = \"success\"}}", luaGot(2));
        assertEquals(null, serverRole("r4"));
        // The pause gives the local store time to record the deletion; after it, only r5 remains
        // among u3's roles there.
        Thread.sleep(200);
        List<GSDBRole> legal = GSDBUtil.getInstance(game).queryLegalData("g1", "7", "u3", false);
        assertEquals(1, legal.size());
        assertEquals("r5", legal.get(0).roleId);
    }
}
