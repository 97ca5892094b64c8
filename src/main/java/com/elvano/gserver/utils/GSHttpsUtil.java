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
    static final String API_ROOT = "https://gserver.example";
    private static GSHttpsUtil instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();

    public interface HServerBack {
        void onSuccess(GSRespServerResult result);

        void onFailure(Exception e, String message);
    }

    public interface HRoleBack {
        void onSuccess(GSRespRoleResult result);

        void onFailure(Exception e, String message);
    }

    public interface HServerAppointBack {
        void onSuccess(GSRespServerAppointResult result);

        void onFailure(Exception e, String message);
    }

    public static synchronized GSHttpsUtil getInstance() {
        if (instance == null) {
            instance = new GSHttpsUtil();
        }
        return instance;
    }

    private interface Answer {
        void onAnswer(String body) throws Exception;

        void onFailure(Exception e, String message);
    }

    /**
     * GET with the query when body is null, else POST of the JSON body.
     */
    private void request(final String path, final Uri.Builder query, final JSONObject body, final Answer answer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = API_ROOT + path + (query == null ? "" : query.build().toString());
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + code + " from " + path);
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                    in.close();
                    LogUtils.d("gserver " + path + " -> " + text.toString("UTF-8"));
                    answer.onAnswer(text.toString("UTF-8"));
                } catch (Exception e) {
                    answer.onFailure(e, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private void roleRequest(String path, Uri.Builder query, JSONObject body, final HRoleBack back) {
        request(path, query, body, new Answer() {
            @Override
            public void onAnswer(String body) {
                back.onSuccess(gson.fromJson(body, GSRespRoleResult.class));
            }

            @Override
            public void onFailure(Exception e, String message) {
                back.onFailure(e, message);
            }
        });
    }

    public void queryServers(String appKey, String opId, String userId, int page, int size, String sign,
                             final HServerBack back) {
        Uri.Builder query = new Uri.Builder().appendQueryParameter("appKey", appKey)
                .appendQueryParameter("opId", opId).appendQueryParameter("userId", userId)
                .appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("size", String.valueOf(size))
                .appendQueryParameter("sign", sign);
        request("/server/list", query, null, new Answer() {
            @Override
            public void onAnswer(String body) {
                back.onSuccess(gson.fromJson(body, GSRespServerResult.class));
            }

            @Override
            public void onFailure(Exception e, String message) {
                back.onFailure(e, message);
            }
        });
    }

    public void queryRolesForUid(String gameId, String userId, String opId, boolean isMix, HRoleBack back) {
        roleRequest("/role/list", new Uri.Builder().appendQueryParameter("gameId", gameId)
                .appendQueryParameter("userId", userId).appendQueryParameter("opId", opId)
                .appendQueryParameter("isMix", String.valueOf(isMix)), null, back);
    }

    public void queryAppointServers(String gameId, String opId, String serverIds, HServerAppointBack back) {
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
        if (opGameId != null) {
            query.appendQueryParameter("opGameId", opGameId);
        }
        request("/server/appoint", query, null, new Answer() {
            @Override
            public void onAnswer(String body) {
                back.onSuccess(gson.fromJson(body, GSRespServerAppointResult.class));
            }

            @Override
            public void onFailure(Exception e, String message) {
                back.onFailure(e, message);
            }
        });
    }

    private static JSONObject role(String userId, String serverId, String roleId, String roleName, int roleLevel,
                                   long loginTime) throws JSONException {
        return new JSONObject().put("userId", userId).put("serverId", serverId).put("roleId", roleId)
                .put("roleName", roleName).put("roleLevel", roleLevel).put("loginTime", loginTime);
    }

    private static JSONObject roleBody(GSGameRole role, boolean isMix, long loginTime) throws JSONException {
        return new JSONObject().put("gameId", role.getGameId()).put("opId", role.getOpId()).put("isMix", isMix)
                .put("roles", new JSONArray().put(role(role.getUserId(), role.getServerId(), role.getRoleId(),
                        role.getRoleName(), role.getRoleLevel(), loginTime)));
    }

    /**
     * Uploads the stored rows; the answer holds the roles the server now has.
     */
    public void updateRoles(String gameId, String opId, boolean isMix, List<GSDBRole> roles, HRoleBack back) {
        try {
            JSONArray list = new JSONArray();
            for (GSDBRole r : roles) {
                list.put(role(r.userId, r.serverId, r.roleId, r.roleName, r.roleLevel, r.loginTime));
            }
            roleRequest("/role/update", null, new JSONObject().put("gameId", gameId).put("opId", opId)
                    .put("isMix", isMix).put("roles", list), back);
        } catch (JSONException e) {
            back.onFailure(e, e.toString());
        }
    }

    /**
     * Deletes the role; the answer holds the user's remaining roles.
     */
    public void deleteRole(GSGameRole role, boolean isMix, HRoleBack back) {
        try {
            roleRequest("/role/delete", null, roleBody(role, isMix, role.getLoginTime()), back);
        } catch (JSONException e) {
            back.onFailure(e, e.toString());
        }
    }

    public void updateLoginTime(GSGameRole role, boolean isMix, long loginTime, HRoleBack back) {
        try {
            roleRequest("/role/login", null, roleBody(role, isMix, loginTime), back);
        } catch (JSONException e) {
            back.onFailure(e, e.toString());
        }
    }
}
