/*
 * Coordinates a game's server list and each user's role records between a local database
 * (GSDBUtil) and a remote service (GSHttpsUtil), and reports outcomes only through callbacks the
 * caller passes in. Server queries go straight to the network and turn the service's return codes
 * into the negative error codes documented on GServerCallBack. Role queries first answer from the
 * local cache, then refresh it from the network, check which servers are legal, and push any rows
 * still waiting to upload. Creating, updating, deleting and entering the game each write locally
 * and also send to the service; updates are held back until TAKT_TIME seconds have passed since
 * the last successful upload. In every role-query callback, whether the cache held rows decides if
 * a later failure is reported at all.
 */
package com.elvano.gserver;

import android.content.Context;
import android.util.Log;

import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSGameServer;
import com.elvano.gserver.entity.GSRespRoleResult;
import com.elvano.gserver.entity.GSRespServer;
import com.elvano.gserver.entity.GSRespServerAppointResult;
import com.elvano.gserver.entity.GSRespServerResult;
import com.elvano.gserver.entity.GSResqRole;
import com.elvano.gserver.utils.GSConvert;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.gserver.utils.GSHttpsUtil;
import com.elvano.gserver.utils.GSTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Callers use the one shared instance from getInstance. Apart from that instance, the only state
 * is the static upload interval, so each call works from its arguments, the database and the
 * network replies.
 */
public class GSController {
    /**
     * Minimum gap in seconds between uploads that updateRole triggers, compared against epoch
     * seconds. It starts at 60, and setUpdateInterval keeps it within 0 to 600. Because it is
     * static, a change affects every later updateRole call.
     */
    private static int TAKT_TIME = 60;

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static GSController instance;

    private GSController() {
    }

    /**
     * Synchronized so that concurrent first calls build only one controller; every later call
     * returns that same object.
     */
    public static synchronized GSController getInstance() {
        if (instance == null) {
            instance = new GSController();
        }

        return instance;
    }

    /**
     * 查询区服信息
     * @param context 上下文
     * @param appKey 给游戏分配的key
     * @param sign 拼接字符串加密
     * @param opId 渠道id
     * @param page 第几页
     * @param size 每页显示条目
     * @param callBack 结果回调
     * */
    public void queryGameServers(final Context context, final String appKey, final String opId,
                                 final String userId, final int page, final int size,
                                 final GServerCallBack callBack, final String sign) {
        // Page, size and sign are passed through unchanged, so the caller must build the sign
        // itself; context is not used in this method. The outcome arrives in the HServerBack
        // below, and each of its paths calls exactly one method on callBack.
        GSHttpsUtil.getInstance().queryServers(appKey, opId, userId, page, size, sign,
                                               new GSHttpsUtil.HServerBack() {
                                                   // Called with the parsed reply, which may be null;
                                                   // the branches below tell a null reply, code 0 and
                                                   // each non-zero code apart.
                                                   @Override
                                                   public void onSuccess(
                                                           GSRespServerResult respResult) {
                                                       // A null reply is handled before any getter is
                                                       // touched and is reported as -611, the same code
                                                       // used for service return code 300.
                                                       if (respResult == null) {
                                                           // 说明访问出现异常了
                                                           // 回调出错结果
                                                           callBack.onFailure(-611, "\u8bbf\u95ee\u670d\u52a1\u5668\u51fa\u9519");
                                                       } else {
                                                           // Return code 0 is the only success; after it, the
                                                           // data object and its list are read with no null
                                                           // check.
                                                           if (0 == respResult.getRetCode()) {
                                                               List<GSRespServer> respServers =
                                                                       respResult.getData().getList();
                                                               List<GSGameServer> gameServers =
                                                                       new ArrayList<GSGameServer>();

                                                               // Each reply entry is converted in order, so
                                                               // gameServers keeps the service's ordering. An empty
                                                               // reply list still reaches onSuccess, with an empty
                                                               // list.
                                                               for (int i = 0; i < respServers
                                                                       .size(); i++) {
                                                                   GSRespServer server =
                                                                           respServers.get(i);
                                                                   gameServers.add(GSConvert
                                                                                           .respServer2GameServer(
                                                                                                   server));
                                                               }
                                                               // The total comes from the reply's count field, not
                                                               // from gameServers.size(), so it can differ from the
                                                               // number of entries on this page.
                                                               callBack.onSuccess(
                                                                       respResult.getData()
                                                                               .getTotalCount(),
                                                                       gameServers);
                                                           } else {
                                                               // Service codes map to callback codes: 401 to 0, 402
                                                               // to -616, 300 to -611, 200 to -610, 900 to -613 and
                                                               // 901 to -614. Any other code, for example 500,
                                                               // falls through to -602.
                                                               if (401 == respResult.getRetCode()) {
                                                                   // GServerCallBack documents code 0 as "no data", so
                                                                   // callers can tell an empty result apart from the
                                                                   // negative error codes.
                                                                   callBack.onFailure(0, "\u65e0\u6570\u636e");
                                                               } else if (402 == respResult
                                                                       .getRetCode()) {
                                                                   callBack.onFailure(-616, "\u98ce\u63a7\u62d2\u7edd");
                                                               } else {
                                                                   if (300 == respResult
                                                                           .getRetCode()) {
                                                                       callBack.onFailure(-611,
                                                                                          "\u5185\u90e8\u670d\u52a1\u9519\u8bef");
                                                                   } else if (200 == respResult
                                                                           .getRetCode()) {
                                                                       callBack.onFailure(-610,
                                                                                          "\u8bf7\u6c42\u53c2\u6570\u9519\u8bef");
                                                                   } else if (900 == respResult
                                                                           .getRetCode()) {
                                                                       callBack.onFailure(-613,
                                                                                          "\u7b7e\u540d\u9519\u8bef");
                                                                   } else if (901 == respResult
                                                                           .getRetCode()) {
                                                                       callBack.onFailure(-614,
                                                                                          "\u7b7e\u540d\u8d85\u65f6");
                                                                   } else {
                                                                       callBack.onFailure(-602,
                                                                                          "\u8bf7\u6c42\u8fd4\u56de\u9519\u8bef");
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   }

                                                   // A transport-level failure, as opposed to a reply
                                                   // carrying a bad code. The message is logged with
                                                   // the exception's stack trace and passed to the
                                                   // caller unchanged under -601.
                                                   @Override
                                                   public void onFailure(Exception e,
                                                                         String message) {
                                                       LogUtils
                                                               .w("queryGameServers failed: " +
                                                                          message + "\n" +
                                                                          Log.getStackTraceString(
                                                                                  e));
                                                       // 回调出错结果
                                                       callBack.onFailure(-601, message);
                                                   }
                                               });
    }

    /**
     * 查询角色合法/创建数据上报
     * @param context 上下文
     * @param gameId 游戏id
     * @param opId 渠道id
     * @param userId 用户id
     * @param callBack 结果回调
     * */
    public void queryGameRoles(final Context context, final String gameId, final String opId,
                               final String userId, final String opGameId, final boolean isMix,
                               final GSRolesCallBack callBack) {
        // 获取本地缓存的合法角色
        // 本地有数据的情况下，区服接口访问出错就不回调出错信息了
        final List<GSDBRole> cache = GSDBUtil.getInstance(context)
                .queryLegalData(gameId, opId, userId, isMix);

        // 如果本地有缓存，先回调成功信息
        if (cache != null && cache.size() > 0) {
            // Cached rows are converted and delivered before any network call starts. A caller
            // with a cache gets its single onSuccess here and no further callback from this
            // method; fresh data only lands in the database for the next query.
            int size = cache.size();

            List<GSGameRole> gameRoles = new ArrayList<GSGameRole>();

            // Conversion keeps the order the database returned.
            for (int i = 0; i < size; i++) {
                GSDBRole role = cache.get(i);

                gameRoles.add(GSConvert.data2GameRole(role));
            }

            // 回调成功结果
            callBack.onSuccess(gameRoles);
        }

        // The argument order here is gameId, userId, opId, which differs from this method's
        // parameter order. Every branch below that calls callBack first checks that the cache was
        // empty, so a caller with no cache gets one callback from the chain, either success or
        // failure.
        GSHttpsUtil.getInstance().queryRolesForUid(gameId, userId, opId, isMix,
                                                   new GSHttpsUtil.HRoleBack() {
                                                       // Called with the service reply, which may be null;
                                                       // refreshing the cache, clearing it on 401 and
                                                       // reporting errors all branch from here.
                                                       @Override
                                                       public void onSuccess(
                                                               GSRespRoleResult respResult) {
                                                           // Only a non-null reply with code 0 goes on to
                                                           // refresh the cache; 401 and every other outcome are
                                                           // handled in the branches after this block.
                                                           if (null != respResult &&
                                                                   0 == respResult.getRetCode()) {
                                                               LogUtils.d("\u83b7\u53d6\u6570\u636e\u6210\u529f");

                                                               List<GSResqRole> respRoles =
                                                                       respResult.getData();
                                                               // Under code 0, a null or empty role list skips
                                                               // every database write and is handled at the else-if
                                                               // further down.
                                                               if (respRoles != null &&
                                                                       respRoles.size() > 0) {
                                                                   // 更新数据库
                                                                   int len = respRoles.size();
                                                                   // Holds the converted rows; the same list goes to
                                                                   // clearRoles and then to saveOrUpdate.
                                                                   List<GSDBRole> roles =
                                                                           new ArrayList<GSDBRole>();
                                                                   // Collects one server id per role, in role order.
                                                                   // Roles that share a server produce repeated
                                                                   // entries, and this array's JSON text is what the
                                                                   // legal-server check receives.
                                                                   JSONArray serverIds =
                                                                           new JSONArray();
                                                                   for (int i = 0; i < len; i++) {
                                                                       // Each reply role becomes a database row keyed by
                                                                       // this query's game, channel and user ids plus the
                                                                       // device id.
                                                                       GSDBRole role = GSConvert
                                                                               .reqRole2Data(gameId,
                                                                                             opId,
                                                                                             userId,
                                                                                             GSTools
                                                                                                     .getDeviceId(
                                                                                                             context),
                                                                                             isMix,
                                                                                             respRoles
                                                                                                     .get(
                                                                                                             i),
                                                                                             true);
                                                                       roles.add(role);

                                                                       serverIds.put(respRoles
                                                                                             .get(i)
                                                                                             .getServerId());
                                                                   }

                                                                   // The freshly built list goes to clearRoles before
                                                                   // saveOrUpdate writes it, so clearing never runs
                                                                   // after the new rows are stored. The 401 branch
                                                                   // below passes null here instead of a list.
                                                                   GSDBUtil.getInstance(context)
                                                                           .clearRoles(gameId,
                                                                                       opId, userId,
                                                                                       isMix,
                                                                                       roles);
                                                                   GSDBUtil.getInstance(context)
                                                                           .saveOrUpdate(roles);
                                                                   // 向服务器校验合法区服
                                                                   GSHttpsUtil.getInstance()
                                                                           .queryAppointServers(
                                                                                   gameId, opId,
                                                                                   serverIds
                                                                                           .toString(),
                                                                                   opGameId,
                                                                                   new GSHttpsUtil.HServerAppointBack() {
                                                                                       // This check starts without waiting. The
                                                                                       // pending-upload step below runs right after the
                                                                                       // check is issued, so the two network calls can
                                                                                       // finish in either order.
                                                                                       @Override
                                                                                       public void onSuccess(
                                                                                               GSRespServerAppointResult
                                                                                                       pointResult) {
                                                                                           // A null reply or any non-zero code counts as a
                                                                                           // failure. It is reported only when the cache was
                                                                                           // empty; otherwise the rows saved above stay as they
                                                                                           // are.
                                                                                           if (null ==
                                                                                                   pointResult ||
                                                                                                   0 !=
                                                                                                           pointResult
                                                                                                                   .getRetCode()) {
                                                                                               // 本地有数据时不回调出错信息
                                                                                               if (cache ==
                                                                                                       null ||
                                                                                                       cache.size() <=
                                                                                                               0) {
                                                                                                   // A null reply has no code to map, so it is reported
                                                                                                   // as -611 in the else branch below.
                                                                                                   if (pointResult !=
                                                                                                           null) {
                                                                                                       // Uses the same mapping as the server query, with
                                                                                                       // 401 here also giving 0. Any unlisted code, for
                                                                                                       // example 500, gives -602.
                                                                                                       if (300 ==
                                                                                                               pointResult
                                                                                                                       .getRetCode()) {
                                                                                                           callBack.onFailure(
                                                                                                                   -611,
                                                                                                                   "\u5185\u90e8\u670d\u52a1\u9519\u8bef");
                                                                                                       } else if (200 ==
                                                                                                               pointResult
                                                                                                                       .getRetCode()) {
                                                                                                           callBack.onFailure(
                                                                                                                   -610,
                                                                                                                   "\u8bf7\u6c42\u53c2\u6570\u9519\u8bef");
                                                                                                       } else if (900 ==
                                                                                                               pointResult
                                                                                                                       .getRetCode()) {
                                                                                                           callBack.onFailure(
                                                                                                                   -613,
                                                                                                                   "\u7b7e\u540d\u9519\u8bef");
                                                                                                       } else if (901 ==
                                                                                                               pointResult
                                                                                                                       .getRetCode()) {
                                                                                                           callBack.onFailure(
                                                                                                                   -614,
                                                                                                                   "\u7b7e\u540d\u8d85\u65f6");
                                                                                                       } else if (
                                                                                                               402 ==
                                                                                                                       pointResult
                                                                                                                               .getRetCode()) {
                                                                                                           callBack.onFailure(
                                                                                                                   -616,
                                                                                                                   "\u98ce\u63a7\u62d2\u7edd");
                                                                                                       } else if (
                                                                                                               401 ==
                                                                                                                       pointResult
                                                                                                                               .getRetCode()) {
                                                                                                           callBack.onFailure(
                                                                                                                   0,
                                                                                                                   "\u89d2\u8272\u6570\u636e\u4e3a\u7a7a");
                                                                                                       } else {
                                                                                                           callBack.onFailure(
                                                                                                                   -602,
                                                                                                                   "\u8bf7\u6c42\u8fd4\u56de\u9519\u8bef");
                                                                                                       }
                                                                                                   } else {
                                                                                                       callBack.onFailure(
                                                                                                               -611,
                                                                                                               "\u5185\u90e8\u670d\u52a1\u9519\u8bef");
                                                                                                   }
                                                                                               }
                                                                                           } else {
                                                                                               // On code 0, the reply lists the servers the service
                                                                                               // accepts for the ids that were sent.
                                                                                               List<GSRespServer> servers =
                                                                                                       pointResult
                                                                                                               .getData();

                                                                                               // A null or empty server list skips the legality
                                                                                               // update and goes to the else-if at the end.
                                                                                               if (null !=
                                                                                                       servers &&
                                                                                                       !servers
                                                                                                               .isEmpty()) {
                                                                                                   List<GSDBRole> legals =
                                                                                                           new ArrayList<GSDBRole>();

                                                                                                   // Each accepted server id goes to updateLegal, and
                                                                                                   // legals gathers only the rows those calls return.
                                                                                                   // Roles on servers that the reply leaves out are
                                                                                                   // never added by this loop.
                                                                                                   for (GSRespServer server : servers) {
                                                                                                       List<GSDBRole> legal =
                                                                                                               GSDBUtil.getInstance(
                                                                                                                               context)
                                                                                                                       .updateLegal(
                                                                                                                               gameId,
                                                                                                                               opId,
                                                                                                                               userId,
                                                                                                                               server.getServerId());

                                                                                                       // A null or empty return for a server contributes
                                                                                                       // nothing and is not an error.
                                                                                                       if (null !=
                                                                                                               legal &&
                                                                                                               !legal.isEmpty()) {
                                                                                                           legals.addAll(
                                                                                                                   legal);
                                                                                                       }
                                                                                                   }

                                                                                                   // With a cache, this result only updates the
                                                                                                   // database, because the caller already has its list.
                                                                                                   if (null ==
                                                                                                           cache ||
                                                                                                           cache.size() <=
                                                                                                                   0) {
                                                                                                       // If no server returned any rows, the caller still
                                                                                                       // gets onSuccess, with an empty list.
                                                                                                       List<GSGameRole> gameRoles =
                                                                                                               new ArrayList<GSGameRole>();
                                                                                                       Iterator<GSDBRole> iter =
                                                                                                               legals.iterator();

                                                                                                       while (iter.hasNext()) {
                                                                                                           gameRoles.add(
                                                                                                                   GSConvert.data2GameRole(
                                                                                                                           iter.next()));
                                                                                                       }

                                                                                                       // 回调成功结果
                                                                                                       callBack.onSuccess(
                                                                                                               gameRoles);
                                                                                                   }
                                                                                               } else if (
                                                                                                       null ==
                                                                                                               cache ||
                                                                                                               cache.size() <=
                                                                                                                       0) {
                                                                                                   // A code-0 reply with no servers is a failure, -602,
                                                                                                   // again reported only when there is no cache.
                                                                                                   callBack.onFailure(
                                                                                                           -602,
                                                                                                           "\u8bf7\u6c42\u8fd4\u56de\u9519\u8bef");
                                                                                               }
                                                                                           }
                                                                                       }

                                                                                       @Override
                                                                                       public void onFailure(
                                                                                               Exception e,
                                                                                               String message) {
                                                                                           // As for the role query: only a caller served
                                                                                           // nothing from the cache hears of it.
                                                                                           if (null == cache ||
                                                                                                   cache.size() <= 0) {
                                                                                               // Uses -601, the same code as the outer transport
                                                                                               // failure.
                                                                                               callBack.onFailure(-601, "\u7f51\u7edc\u51fa\u9519\u5566");
                                                                                           }
                                                                                       }
                                                                                   });

                                                                   // 上传所有未成功上传到服务器的数据
                                                                   final List<GSDBRole> updateDatas =
                                                                           GSDBUtil.getInstance(context)
                                                                                   .queryUpdateData(gameId,
                                                                                                    opId);

                                                                   // The pending-row query takes only the game and
                                                                   // channel, not the user id. It runs whether or not
                                                                   // the legal-server check has answered.
                                                                   if (updateDatas != null &&
                                                                           updateDatas.size() > 0) {
                                                                       // This upload never touches callBack; its outcome is
                                                                       // only logged or stored.
                                                                       GSHttpsUtil.getInstance()
                                                                               .updateRoles(gameId, opId,
                                                                                            isMix,
                                                                                            updateDatas,
                                                                                            new GSHttpsUtil.HRoleBack() {
                                                                           // Called with the upload reply; its code decides
                                                                           // whether the sent rows are marked as synced.
                                                                           @Override
                                                                           public void onSuccess(
                                                                                   GSRespRoleResult result) {
                                                                               // Only code 0 marks the uploaded rows with
                                                                               // saveUpdated(..., true). Any other code, or a
                                                                               // transport failure, leaves their state as it was.
                                                                               if (result.getRetCode() == 0) {
                                                                                   GSDBUtil.getInstance(context)
                                                                                           .saveUpdated(updateDatas,
                                                                                                        true);
                                                                               } else {
                                                                                   // Logs the code and message; no retry is scheduled
                                                                                   // here.
                                                                                   LogUtils.e("\u66f4\u65b0\u5931\u8d25:" +
                                                                                                      result.getRetCode() +
                                                                                                      "," +
                                                                                                      result.getRetMsg());
                                                                               }
                                                                           }

                                                                           @Override
                                                                           public void onFailure(Exception e,
                                                                                                 String message) {
                                                                               // A transport failure is logged only; the rows keep
                                                                               // their current state.
                                                                               LogUtils.e("\u8bbf\u95ee\u5931\u8d25:" +
                                                                                                  message);
                                                                           }
                                                                       });
                                                                   } else {
                                                                       // Reached when nothing is pending; it is only
                                                                       // logged.
                                                                       LogUtils.e("\u6ca1\u6709\u9700\u8981\u4e0a\u4f20\u7684\u6570\u636e");
                                                                   }
                                                               } else if (null == cache ||
                                                                       cache.size() <= 0) {
                                                                   // Code 0 with no roles changes nothing in the
                                                                   // database on this path. Only a caller with no cache
                                                                   // hears of it, as -602.
                                                                   callBack.onFailure(-602,
                                                                                      "\u540e\u7aef\u8fd4\u56de\u6210\u529f\uff0c\u4f46\u662f\u6ca1\u6570\u636e\uff0c\u5f02\u5e38");
                                                               }
                                                           } else if (null != respResult &&
                                                                   401 == respResult.getRetCode()) {
                                                               // A 401 reply clears this user's stored roles, with
                                                               // null passed as the role list. A caller with no
                                                               // cache gets code 0, which GServerCallBack documents
                                                               // as "no data".
                                                               GSDBUtil.getInstance(context)
                                                                       .clearRoles(gameId, opId,
                                                                                   userId,
                                                                                   isMix,
                                                                                   null);

                                                               if (null == cache ||
                                                                       cache.size() <= 0) {
                                                                   callBack.onFailure(0, "\u89d2\u8272\u6570\u636e\u4e3a\u7a7a");
                                                               }
                                                           } else {
                                                               // 如果本来有老数据，则只在后台默默保存，如果本来没数据，访问接口失败后提示错误
                                                               if (cache == null ||
                                                                       cache.size() <= 0) {
                                                                   // Uses the same mapping as the server query, except
                                                                   // that 402 has no case here and falls to -602; 401
                                                                   // never reaches this point. A null reply is reported
                                                                   // as -611.
                                                                   if (respResult != null) {
                                                                       if (300 ==
                                                                               respResult
                                                                                       .getRetCode()) {
                                                                           callBack.onFailure(-611,
                                                                                              "\u5185\u90e8\u670d\u52a1\u9519\u8bef");
                                                                       } else if (200 ==
                                                                               respResult
                                                                                       .getRetCode()) {
                                                                           callBack.onFailure(-610,
                                                                                              "\u8bf7\u6c42\u53c2\u6570\u9519\u8bef");
                                                                       } else if (900 ==
                                                                               respResult
                                                                                       .getRetCode()) {
                                                                           callBack.onFailure(-613,
                                                                                              "\u7b7e\u540d\u9519\u8bef");
                                                                       } else if (901 ==
                                                                               respResult
                                                                                       .getRetCode()) {
                                                                           callBack.onFailure(-614,
                                                                                              "\u7b7e\u540d\u8d85\u65f6");
                                                                       } else {
                                                                           callBack.onFailure(-602,
                                                                                              "\u8bf7\u6c42\u8fd4\u56de\u9519\u8bef");
                                                                       }
                                                                   } else {
                                                                       callBack.onFailure(-611,
                                                                                          "\u5185\u90e8\u670d\u52a1\u9519\u8bef");
                                                                   }
                                                               }
                                                           }
                                                       }

                                                       // A transport failure is logged at debug level. The
                                                       // caller hears -601 only if nothing came from the
                                                       // cache.
                                                       @Override
                                                       public void onFailure(Exception e,
                                                                             String message) {
                                                           // The log records only the message, without a stack
                                                           // trace.
                                                           LogUtils.d("query roles failure:" +
                                                                              message);
                                                           // 错误时，如果有内存数据，则不返回错误回调了
                                                           if (cache == null ||
                                                                   cache.size() <= 0) {
                                                               callBack.onFailure(-601, "\u7f51\u7edc\u51fa\u9519\u5566");
                                                           }
                                                       }
                                                   });
    }

    /**
     * 用户创建角色
     * @param context 上下文
     * @param role 正常创建一个角色的上报对象
     * */
    public void createRole(Context context, GSGameRole role, long loginTime, boolean isMix) {
        // The role is stamped with the caller's loginTime and the device id. The final flag is
        // false here, while deleteRole passes true.
        GSDBRole roleData = GSConvert
                .gameRole2Data(role, loginTime, GSTools.getDeviceId(context), isMix,
                               false);
        // Marks the row as a creation before it is stored.
        roleData.setCreated(true);

        // The row is written before the pending-row query below, so that query runs against a
        // database that already holds it. The else branch logs an error because at least one row
        // is expected.
        GSDBUtil.getInstance(context).saveOrUpdate(roleData, true);

        List<GSDBRole> updateDatas = GSDBUtil.getInstance(context)
                .queryUpdateData(role.getGameId(), role.getOpId());

        // Unlike updateRole, there is no TAKT_TIME check and no saved upload time: the creation is
        // sent at once, together with whatever queryUpdateData returned.
        if (updateDatas != null && updateDatas.size() > 0) {
            // 上传所有未成功上传到服务器的数据
            GSHttpsUtil.getInstance().updateRoles(role.getGameId(), role.getOpId(), isMix,
                                                  updateDatas, new GSHttpsUtil.HRoleBack() {
                        @Override
                        public void onSuccess(GSRespRoleResult result) {
                            // Rows are marked with saveUpdated(..., true) only on code 0; other
                            // codes are only logged.
                            if (result.getRetCode() == 0) {
                                GSDBUtil.getInstance(context).saveUpdated(updateDatas, true);
                            } else {
                                LogUtils.e("\u66f4\u65b0\u5931\u8d25:" + result.getRetCode() + "," +
                                                   result.getRetMsg());
                            }
                        }

                        // A transport failure is logged only; the created row stays in the
                        // database either way.
                        @Override
                        public void onFailure(Exception e, String message) {
                            LogUtils.e("\u8bbf\u95ee\u5931\u8d25:" + message);
                        }
                    });
        } else {
            // 说明是正常流程，除非哪出问题了，否则没可能
            LogUtils.e("\u51fa\u9519\u4e86\uff0c\u80af\u5b9a\u81f3\u5c11\u6709\u4e00\u6761\u6570\u636e\u7684");
        }
    }

    /**
     * 设置数据上报最小间隔
     * @param takt   时间间隔（秒）
     * */
    public void setUpdateInterval(int takt) {
        // Negative values become 0. With 0, updateRole uploads on every call unless the clock has
        // gone backwards.
        if (takt < 0) {
            LogUtils.d("\u4f20\u5165\u4e0a\u62a5\u65f6\u95f4\u95f4\u9694\u592a\u5c0f\uff1a " + takt);

            takt = 0;
        }

        // Values above 600 become 600, so 900 is stored as 600 while 120 passes unchanged.
        if (takt > 600) {
            LogUtils.d("\u4f20\u5165\u4e0a\u62a5\u65f6\u95f4\u95f4\u9694\u592a\u5927\uff1a " + takt);

            takt = 600;
        }

        // Takes effect on the next updateRole call; nothing is uploaded here.
        TAKT_TIME = takt;
    }

    /**
     * 更新角色
     * @param context 上下文
     * @param role 正常创建一个角色的上报对象
     * */
    public void updateRole(Context context, GSGameRole role, boolean isMix) {
        // Epoch seconds of the stored upload time. This method stores it, through
        // GSTools.saveUpdateTime, only after an upload succeeds.
        long compareTime = GSTools.getUpdateTime(context);
        // Measured in seconds, the same unit as TAKT_TIME and the stored upload time it is
        // compared with.
        final long loginTime = System.currentTimeMillis() / 1000;
        // The final flag is false, as in createRole, but unlike createRole this method never calls
        // setCreated.
        GSDBRole dbRole = GSConvert
                .gameRole2Data(role, loginTime, GSTools.getDeviceId(context), isMix,
                               false);
        // 更新本地缓存
        GSDBUtil.getInstance(context).saveOrUpdate(dbRole, true);
        // 更新未同步状态
        GSDBUtil.getInstance(context).saveUpdated(dbRole, false);

        // The row is saved and flagged as unsynced before this check, so a throttled update is
        // kept locally rather than dropped. For example, with TAKT_TIME 60 and a last upload at
        // 1000, an update at 1030 gives 30 and returns, while one at 1065 gives 65 and uploads.
        if ((loginTime - compareTime) < TAKT_TIME) {
            LogUtils.e("\u6682\u65f6\u4e0d\u4e0a\u4f20");

            return;
        }

        // The upload sends the database's pending list, not just dbRole.
        final List<GSDBRole> updateDatas = GSDBUtil.getInstance(context)
                .queryUpdateData(role.getGameId(), role.getOpId());

        if (updateDatas != null && updateDatas.size() > 0) {
            // 上传所有未成功上传到服务器的数据
            GSHttpsUtil.getInstance().updateRoles(role.getGameId(), role.getOpId(), isMix,
                                                  updateDatas, new GSHttpsUtil.HRoleBack() {
                        @Override
                        public void onSuccess(GSRespRoleResult result) {
                            // Only on code 0 are rows marked as synced and loginTime stored as the
                            // new upload time. A failed upload keeps the old time, so it does not
                            // hold back the next updateRole.
                            if (result.getRetCode() == 0) {
                                // 更新上传后未同步状态
                                GSDBUtil.getInstance(context).saveUpdated(updateDatas, true);

                                // Stores loginTime, captured before the request went out, rather
                                // than the time the reply arrived.
                                GSTools.saveUpdateTime(context, loginTime);
                            } else {
                                LogUtils.e("\u66f4\u65b0\u5931\u8d25:" + result.getRetCode() + "," +
                                                   result.getRetMsg());
                            }
                        }

                        // A transport failure is only logged; the rows and the stored time stay
                        // unchanged.
                        @Override
                        public void onFailure(Exception e, String message) {
                            LogUtils.e("\u8bbf\u95ee\u5931\u8d25:" + message);
                        }
                    });
        } else {
            // 说明是正常流程，除非哪出问题了，否则没可能
            LogUtils.e("\u51fa\u9519\u4e86\uff0c\u80af\u5b9a\u81f3\u5c11\u6709\u4e00\u6761\u6570\u636e\u7684");
        }
    }

    /**
     * 角色删除
     * @param context 上下文
     * @param role  被删除的角色信息
     * @param callBack 回调，可为null
     * */
    public void deleteRole(final Context context, final GSGameRole role, final boolean isMix,
                           final GSDeleteCallBack callBack) {
        // 向服务器上传删除数据
        GSHttpsUtil.getInstance().deleteRole(role, isMix, new GSHttpsUtil.HRoleBack() {
            // The local deletion happens only after the service accepts; any failure leaves the
            // local row in place.
            @Override
            public void onSuccess(GSRespRoleResult result) {
                if (result != null && result.getRetCode() == 0) {
                    // Seconds, as in the other methods; the row built with this time goes to
                    // deleteRole with the final flag true.
                    long loginTime = System.currentTimeMillis() / 1000;
                    // 成功后保存本地标记删除状态
                    GSDBUtil.getInstance(context).deleteRole(
                            GSConvert.gameRole2Data(role, loginTime, GSTools.getDeviceId(context),
                                                    isMix, true));

                    // 获取服务器返回的剩余角色
                    List<GSResqRole> resRoles = result.getData();

                    // Created even when no roles remain, so the legal-server check below still
                    // runs, with an empty array in that case.
                    JSONArray serverIds = new JSONArray();

                    // The reply carries the user's remaining roles, which are stored back. Unlike
                    // the role query, clearRoles is not called here.
                    if (resRoles != null && resRoles.size() > 0) {
                        int size = resRoles.size();

                        List<GSDBRole> dbRoles = new ArrayList<GSDBRole>();

                        for (int i = 0; i < size; i++) {
                            dbRoles.add(GSConvert
                                                .reqRole2Data(role.getGameId(), role.getOpId(),
                                                              role.getUserId(),
                                                              GSTools.getDeviceId(context),
                                                              isMix, resRoles.get(i), true));

                            // One id per remaining role, duplicates included.
                            serverIds.put(resRoles.get(i).getServerId());
                        }

                        GSDBUtil.getInstance(context).saveOrUpdate(dbRoles);
                    }

                    // The caller is told of success, with code 1, before the legal-server check.
                    // That check runs on its own and never reaches callBack.
                    if (callBack != null) {
                        callBack.onComplete(true, 1, "success");
                    }

                    // 向服务器校验合法区服
                    GSHttpsUtil.getInstance().queryAppointServers(role.getGameId(), role.getOpId(),
                                                                  serverIds.toString(), new GSHttpsUtil.HServerAppointBack() {
                                @Override
                                public void onSuccess(GSRespServerAppointResult result) {
                                    // Only a code-0 reply with servers updates legality; every
                                    // other outcome is ignored.
                                    if (null != result &&
                                            0 == result.getRetCode()) {
                                        List<GSRespServer> servers =
                                                result.getData();

                                        if (servers != null &&
                                                !servers.isEmpty()) {
                                            // The rows that updateLegal returns are not used here.
                                            for (GSRespServer server : servers) {
                                                GSDBUtil.getInstance(context)
                                                        .updateLegal(role.getGameId(), role.getOpId(), role
                                                                .getUserId(), server
                                                                             .getServerId());
                                            }
                                        }
                                    }
                                }

                                // A failure of this check is dropped without a log.
                                @Override
                                public void onFailure(Exception e,
                                                      String message) {
                                }
                            });
                } else if (result != null && 401 == result.getRetCode()) {
                    // A 401 reply is also treated as success: the local row is deleted and the
                    // caller gets true with code 1, but no remaining roles are stored or checked.
                    long loginTime = System.currentTimeMillis() / 1000;
                    GSDBUtil.getInstance(context).deleteRole(
                            GSConvert.gameRole2Data(role, loginTime, GSTools.getDeviceId(context),
                                                    isMix, true));
                    if (callBack != null) {
                        callBack.onComplete(true, 1, "\u65e0\u6570\u636e");
                    }
                } else {
                    // With no callback the method returns before logging, so failures are not
                    // logged in that case.
                    if (null == callBack) {
                        return;
                    }

                    // -1 stands for a null reply and falls through the mapping to -602.
                    int retCode = -1;

                    if (null != result) {
                        retCode = result.getRetCode();
                    }

                    LogUtils.e("\u5220\u9664\u5931\u8d25" + retCode + "," +
                                       (result != null ? result.getRetMsg() : null));

                    // Uses the same mapping as the role query; 402 and any other unlisted code
                    // give -602.
                    if (300 == retCode) {
                        callBack.onComplete(false, -611, "\u5185\u90e8\u670d\u52a1\u9519\u8bef");
                    } else if (200 == retCode) {
                        callBack.onComplete(false, -610, "\u8bf7\u6c42\u53c2\u6570\u9519\u8bef");
                    } else if (900 == retCode) {
                        callBack.onComplete(false, -613, "\u7b7e\u540d\u9519\u8bef");
                    } else if (901 == retCode) {
                        callBack.onComplete(false, -614, "\u7b7e\u540d\u8d85\u65f6");
                    } else {
                        callBack.onComplete(false, -602, "\u8bf7\u6c42\u8fd4\u56de\u9519\u8bef");
                    }
                }
            }

            // A transport failure is logged, local data is left untouched, and the caller gets
            // -601 with the transport message.
            @Override
            public void onFailure(Exception e, String message) {
                LogUtils.e("\u5220\u9664\u5931\u8d25" + message);

                // 回调失败结果
                if (callBack != null) {
                    callBack.onComplete(false, -601, message);
                }
            }
        });
    }

    /**
     * 进入游戏
     * @param context 上下文
     * @param role 玩家信息
     * */
    public void enterGame(Context context, final GSGameRole role,
                          boolean isMix) {
        // 保存最终登录时间
        long loginTime = System.currentTimeMillis() / 1000;
        // 保存最终登录时间
        GSDBUtil.getInstance(context).saveLoginTime(role.getGameId(), role.getOpId(),
                                                    role.getUserId(), role.getServerId(), role.getRoleId(), loginTime);

        // 上报到服务器
        GSHttpsUtil.getInstance()
                .updateLoginTime(role, isMix, loginTime, new GSHttpsUtil.HRoleBack() {
                    // The login time was saved locally before the report was sent, so it stays
                    // stored whatever the network outcome; the reply code is only logged.
                    @Override
                    public void onSuccess(GSRespRoleResult result) {
                        LogUtils.e("enterGame success" + result.getRetCode());
                    }

                    // A failure is only logged, and nothing is retried here.
                    @Override
                    public void onFailure(Exception e, String message) {
                        LogUtils.e("enterGame failed" + message);
                    }
                });
    }
}
