/*
 * Sends calls to the game-server API through one background thread, so requests run one after
 * another in the order they were made. Each public method builds a query or a JSON body and hands
 * it to request. request opens the connection, reads the whole answer, parses it with Gson into
 * the given entity class and calls the callback on that thread. The role upload, delete and login
 * methods share the per-role JSON layout built by role and roleBody. getInstance keeps one shared
 * instance, so every caller shares the same request queue.
 */
package com.elvano.gserver.utils;

import android.net.Uri;

import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSRespRoleResult;
import com.elvano.gserver.entity.GSRespServerAppointResult;
import com.elvano.gserver.entity.GSRespServerResult;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the game-server API, one at a time in the background. Each answer's JSON is parsed
 * into its entity and handed to the callback on the request thread; a failed connection or an
 * unreadable answer reaches onFailure.
 */
public class GSHttpsUtil {
    /**
     * Every path is appended to this root, and the query text after the path.
     */
    static final String API_ROOT = "https://gserver.example";
    private static GSHttpsUtil instance;
    /**
     * A single worker thread: a slow or timed-out request delays every request queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();

    /** The answer to one request: its parsed entity, or the failure. */
    public interface Back<T> {
        void onSuccess(T result);

        void onFailure(Exception e, String message);
    }

    public interface HServerBack extends Back<GSRespServerResult> {
    }

    public interface HRoleBack extends Back<GSRespRoleResult> {
    }

    public interface HServerAppointBack extends Back<GSRespServerAppointResult> {
    }

    /**
     * Synchronized so that callers on different threads get the same instance, and therefore the
     * same request queue.
     */
    public static synchronized GSHttpsUtil getInstance() {
        if (instance == null) {
            instance = new GSHttpsUtil();
        }
        return instance;
    }

    /**
     * GET with the query when body is null, else POST of the JSON body.
     */
    private <T> void request(final String path, final Uri.Builder query, final JSONObject body, final Class<T> type,
                             final Back<T> back) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The builder holds only query parameters, so its text goes straight after the
                // path; with no builder the URL is the root plus the path.
                String url = API_ROOT + path + (query == null ? "" : query.build().toString());
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each give up after 10 seconds, and the resulting
                    // exception reaches onFailure.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // A body selects POST; without one the connection keeps its default method,
                    // GET.
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // Any status other than 200 becomes an IOException, so it takes the same
                    // onFailure path as a network error, with a message naming the code and the
                    // path.
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " from " + path);
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Collects the raw bytes until read returns no more, so the text is decoded as
                    // UTF-8 in one piece rather than buffer by buffer, where a multi-byte
                    // character could be split.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                    in.close();
                    LogUtils.d("gserver " + path + " -> " + text.toString("UTF-8"));
                    // Parsing happens inside the try, so malformed JSON reaches onFailure; an
                    // exception thrown by onSuccess itself is caught here as well and also reaches
                    // onFailure.
                    back.onSuccess(gson.fromJson(text.toString("UTF-8"), type));
                } catch (Exception e) {
                    back.onFailure(e, e.toString());
                } finally {
                    // conn is null only when building the URL or opening the connection failed.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    public void queryServers(String appKey, String opId, String userId, int page, int size, String sign,
                             final HServerBack back) {
        Uri.Builder query = new Uri.Builder().appendQueryParameter("appKey", appKey)
                .appendQueryParameter("opId", opId).appendQueryParameter("userId", userId)
                .appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("size", String.valueOf(size))
                .appendQueryParameter("sign", sign);
        request("/server/list", query, null, GSRespServerResult.class, back);
    }

    public void queryRolesForUid(String gameId, String userId, String opId, boolean isMix, HRoleBack back) {
        request("/role/list", new Uri.Builder().appendQueryParameter("gameId", gameId)
                .appendQueryParameter("userId", userId).appendQueryParameter("opId", opId)
                .appendQueryParameter("isMix", String.valueOf(isMix)), null, GSRespRoleResult.class, back);
    }

    public void queryAppointServers(String gameId, String opId, String serverIds, HServerAppointBack back) {
        // The shorter form sends no opGameId parameter at all.
        queryAppointServers(gameId, opId, serverIds, null, back);
    }

    /**
     * Which of the servers (a JSON array of ids) stand for the game; opGameId, when given, is the
     * channel's own id of the game.
     */
    public void queryAppointServers(String gameId, String opId, String serverIds, String opGameId,
                                    final HServerAppointBack back) {
        Uri.Builder query = new Uri.Builder().appendQueryParameter("gameId", gameId)
                .appendQueryParameter("opId", opId).appendQueryParameter("serverIds", serverIds);
        // A null opGameId is left out of the query entirely, not sent as an empty value.
        if (opGameId != null) {
            query.appendQueryParameter("opGameId", opGameId);
        }
        request("/server/appoint", query, null, GSRespServerAppointResult.class, back);
    }

    /**
     * The JSON layout of one role, shared by updateRoles and roleBody, so uploads, deletes and
     * login updates describe a role the same way.
     */
    private static JSONObject role(String userId, String serverId, String roleId, String roleName, int roleLevel,
                                   long loginTime) throws JSONException {
        return new JSONObject().put("userId", userId).put("serverId", serverId).put("roleId", roleId)
                .put("roleName", roleName).put("roleLevel", roleLevel).put("loginTime", loginTime);
    }

    /**
     * Wraps a single role in a request body, with gameId and opId taken from the role itself
     * rather than passed in.
     */
    private static JSONObject roleBody(GSGameRole role, boolean isMix, long loginTime) throws JSONException {
        return new JSONObject().put("gameId", role.getGameId()).put("opId", role.getOpId()).put("isMix", isMix)
                .put("roles", new JSONArray().put(role(role.getUserId(), role.getServerId(), role.getRoleId(),
                        role.getRoleName(), role.getRoleLevel(), loginTime)));
    }

    /**
     * Uploads the stored rows; the answer holds the roles the server now has.
     */
    public void updateRoles(String gameId, String opId, boolean isMix, List<GSDBRole> roles, HRoleBack back) {
        // Building the body can throw JSONException; that failure is reported at once on the
        // caller's thread, not on the request thread.
        try {
            JSONArray list = new JSONArray();
            // Each stored row becomes one entry of roles; an empty list still sends a request,
            // with an empty array.
            for (GSDBRole r : roles) {
                list.put(role(r.userId, r.serverId, r.roleId, r.roleName, r.roleLevel, r.loginTime));
            }
            request("/role/update", null, new JSONObject().put("gameId", gameId).put("opId", opId)
                    .put("isMix", isMix).put("roles", list), GSRespRoleResult.class, back);
        } catch (JSONException e) {
            back.onFailure(e, e.toString());
        }
    }

    /**
     * Deletes the role; the answer holds the user's remaining roles.
     */
    public void deleteRole(GSGameRole role, boolean isMix, HRoleBack back) {
        try {
            // Sends the role's own stored login time, while updateLoginTime sends the time it is
            // given.
            request("/role/delete", null, roleBody(role, isMix, role.getLoginTime()), GSRespRoleResult.class, back);
        } catch (JSONException e) {
            back.onFailure(e, e.toString());
        }
    }

    public void updateLoginTime(GSGameRole role, boolean isMix, long loginTime, HRoleBack back) {
        try {
            request("/role/login", null, roleBody(role, isMix, loginTime), GSRespRoleResult.class, back);
        } catch (JSONException e) {
            back.onFailure(e, e.toString());
        }
    }
}
