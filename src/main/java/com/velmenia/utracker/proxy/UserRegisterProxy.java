/*
 * Handles guest registration, login and account binding against the REST client, and mirrors
 * results into the local user row and shared preferences. A device with no user id and no password
 * registers as a guest, which logs it in and joins the default goals. An existing user logs in
 * with stored credentials; after that the phone model is reported, the login id is saved and the
 * upload token is fetched. Outcomes are sent as STATE_ codes through loginCallHandler, and nothing
 * is sent while it is null. getUserMoreData replaces the local goals and achievements with the
 * server's copies.
 */
package com.velmenia.utracker.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.events.GoalSequenceChangedEvent;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalSyncVo;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.ResultNull;
import com.velmenia.utracker.vo.UserInfoVo;

import de.greenrobot.event.EventBus;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * User注册登陆管理
 */
public class UserRegisterProxy {

    /**
     * 登陆成功
     */
    public static final int STATE_LOGIN_SUCCESS = 1;

    /**
     * 用户登陆成功
     */
    public static final int STATE_User_LOGIN_SUCCESS = 2;

    /**
     * 登陆不成功
     */
    public static final int STATE_LOGIN_FAIL  = 0;

    /**
     * 绑定失败
     */
    public static final int STATE_BIND_FAIL  = 3;

    /**
     * 绑定成功
     */
    public static final int STATE_BIND_SUCCESS = 4;

    /**
     * 用户详细信息拉取成功
     */
    public static final int STATE_LOGIN_MORE_INFO_SUCCESS = 5;

    /**
     * 用户详细信息拉取失败
     */
    public static final int STATE_LOGIN_MORE_INFO_FAIL = 6;

    /**
     * Receives the STATE_ codes as Message.what; it must be assigned before a request starts for
     * its result to be seen.
     */
    public Handler loginCallHandler = null;

    /**
     * Preference file and keys written after a password login and read back by issucceedLogined.
     */
    public static final String SHARE_KEY_IS_LOGIN = "islogin";

    public static final String SHARE_KEY_LOGIN_ID = "sloginid";

    public static final String SHARE_LOGIN = "login";

    private int defaultNum = 0;

    /**
     * On success the server user is merged into the local row, STATE_LOGIN_SUCCESS is sent, and
     * then the default goals are joined; failure sends STATE_LOGIN_FAIL.
     */
    public void guestRegister(final Context context, String uuid) {
        RestHttpClient.guestRegister(uuid, new OnJsonResultListener<UserTable>() {
            @Override
            public void onSuccess(UserTable userTable) {
                userLoginSuccess(userTable, STATE_LOGIN_SUCCESS);
                addDefaultGoal(context);
            }

            @Override
            public void onFailure(int errorCode) {
                ULog.log("游客注册失败!" + ErrorCode.getCodeMsg(errorCode));
                onCallBackHandler(STATE_LOGIN_FAIL);
            }
        });
    }

    /**
     * 用户注册
     */
    public void userRegister(final Context context, String uuid) {
        // Makes the same server call as guestRegister, but success reports
        // STATE_User_LOGIN_SUCCESS and no default goals are joined.
        RestHttpClient.guestRegister(uuid, new OnJsonResultListener<UserTable>() {
            @Override
            public void onSuccess(UserTable userTable) {
                userLoginSuccess(userTable, STATE_User_LOGIN_SUCCESS);
            }

            @Override
            public void onFailure(int errorCode) {
                ULog.log("注册失败,请稍后重试!" + ErrorCode.getCodeMsg(errorCode));
                onCallBackHandler(STATE_LOGIN_FAIL);
            }
        });
    }

    /**
     * 用户登陆
     */
    public void userLogin(final Context context, UserTable vo, boolean fromReceiver) {

        // A null vo falls back to the stored user; with neither, the method returns and no state
        // is sent.
        if (vo == null) {
            vo = DBHelper.getInstance().getUser();
        }

        if (vo == null) {
            return;
        }

        // No user id and no password marks an unregistered device, so it registers as a guest
        // instead of logging in; when fromReceiver is true it only returns.
        if (vo.getUserId() == null && vo.getPassword() == null) {
            if (!fromReceiver) {
                guestRegister(context, vo.getUuid());
            }
            return;
        }

        if (vo.getLoginState() == 1) {
        }

        // Logs in with account, password and phone; the leading 1 is passed through unchanged.
        RestHttpClient.doLogin(1, vo.getAccount(), vo.getPassword(), vo.getPhone(),
                new OnJsonResultListener<UserTable>() {
                    @Override
                    public void onSuccess(UserTable userTable) {
                        userLoginSuccess(userTable, STATE_LOGIN_SUCCESS);

                        //登陆成功后上报手机信息
                        RestHttpClient.uploadPhoneModel();

                        // Saves the server's user id together with the logged-in flag; commit
                        // writes synchronously, so issucceedLogined sees the values at once.
                        SharedPreferences sp = context.getSharedPreferences(SHARE_LOGIN, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt(SHARE_KEY_LOGIN_ID, userTable.getUserId());
                        editor.putBoolean(SHARE_KEY_IS_LOGIN, true);
                        editor.commit();

                        //登陆成功后获取七牛上传token
                        RestHttpClient.getUploadToken(new OnJsonResultListener<String>() {
                            @Override
                            public void onSuccess(String input) {
                                UConfig.QINIU_UPLOAD_TOKEN = input;
                            }

                            @Override
                            public void onFailure(int errorCode) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        onCallBackHandler(STATE_LOGIN_FAIL);
                    }
                });
    }

    /**
     * Returns the stored flag unless the local user has an id that differs from the saved one.
     * With saved id 5, flag true and local id 7, it returns false. With no local user or no id,
     * the flag is returned as saved, and with nothing saved it is false.
     */
    public Boolean issucceedLogined(Context context){
        SharedPreferences sp = context.getSharedPreferences(SHARE_LOGIN, Context.MODE_PRIVATE);
        int uid = sp.getInt(SHARE_KEY_LOGIN_ID, -1);
        Boolean islogined = sp.getBoolean(SHARE_KEY_IS_LOGIN, false);
        UserTable userTable = DBHelper.getInstance().getUser();
        if(userTable != null && userTable.getUserId() != null) {
            if (uid != userTable.getUserId()) {
                islogined = false;
            }
        }
        return islogined;
    }

    public void userSwitchLogin(Context context , UserTable vo, boolean fromReceiver){

    }
    /**
     * 用户绑定(游客)
     */
    public void userBind(final Context context, final String name, final String pw) {
        // A null name or password returns silently with no state sent.
        if (name == null || pw == null) {
            return;
        }
        RestHttpClient.guestActive(name, pw, new OnJsonResultListener<ResultNull>() {
            @Override
            public void onSuccess(ResultNull resultNull) {
                // The local row takes the new credentials and is marked active (1) before
                // STATE_BIND_SUCCESS is sent.
                UserTable vo = DBHelper.getInstance().getUser();
                vo.setAccount(name);
                vo.setPassword(pw);
                vo.setActive(1);
                DBHelper.getInstance().saveUserVo(vo);

                onCallBackHandler(STATE_BIND_SUCCESS);
                Toast.makeText(context, "账号注册成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode) {
                onCallBackHandler(STATE_BIND_FAIL);
                Toast.makeText(context, "账号注册失败！" + ErrorCode.getCodeMsg(errorCode), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 用户登陆拉取数据
     */
    public void getUserMoreData(final Context context) {
        // Without a local user nothing is requested; its id is sent as a decimal string.
        UserTable uvo = DBHelper.getInstance().getUser();
        if (uvo == null) {
            return;
        }

        RestHttpClient.getUserInfo(Integer.toString(uvo.getUserId()), new OnJsonResultListener<UserInfoVo>() {
            @Override
            public void onSuccess(UserInfoVo input) {
                //清表
                DBHelper.getInstance().removeAllGoal();

                // The server list replaces the local goals completely; a null goals array leaves
                // the table empty.
                if(input.goals != null) {
                    for(int i=0 ; i<input.goals.length; i++){
                        GoalVo vo = input.goals[i];
                        DBHelper.getInstance().addGoal(UUtils.convertGoalVoToGoal(vo));
                        //生成随机颜色
                        Goal goal = UUtils.randomGoalColor(vo.goalId);
                        DBHelper.getInstance().updateGoal(goal);
                    }
                }
                // Posted once after the loop, whether or not any goal was added.
                EventBus.getDefault().post(new GoalSequenceChangedEvent(true,false,-1,-1));

                // Achievements are requested only after the user info call succeeds, so they
                // always follow the goal refresh.
                RestHttpClient.getAchievements(new OnJsonResultListener<GoalSyncVo[]>() {
                    @Override
                    public void onSuccess(GoalSyncVo[] input) {
                        DBHelper.getInstance().removeAllGoalAchievement();
                        GoalAchievementRecord goalAchievementRecord;
                        // Each record is flagged as synced and given local goal id 0; it carries
                        // only the server goal id and the finish time.
                        for(int i=0 ; i<input.length ; i++){
                            goalAchievementRecord = new GoalAchievementRecord();
                            goalAchievementRecord.setSync(true);
                            goalAchievementRecord.setLocalGoalId(0L);
                            goalAchievementRecord.setGoalId(input[i].goalId);
                            try{
                                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                ParsePosition pos = new ParsePosition(0);
                                // parse with a ParsePosition returns null rather than throwing
                                // when the text does not match the pattern; the catch covers
                                // exceptions such as a null finishDate and skips that record.
                                Date d1 = sd.parse(input[i].finishDate, pos);
                                goalAchievementRecord.setFinishDate(d1);
                                DBHelper.getInstance().insertGoalAchievement(goalAchievementRecord);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                Toast.makeText(context, ErrorCode.getCodeMsg(ErrorCode.MSG_TYPE_ERROR_104), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void addDefaultGoal(final Context ctx) {
        // Sends one joinGoal request per default goal id without waiting; replies may arrive in
        // any order, each successful one is stored locally on its own, and failures only increment
        // defaultNum.
        for (int index = 0; index < UConfig.defaultGoals.length; index ++) {
            RestHttpClient.joinGoal(UConfig.defaultGoals[index], new OnJsonResultListener<GoalVo>(){
                @Override
                public void onSuccess(GoalVo goalVo) {
                    if(goalVo!=null){
                        UUtils.addThisDownloadedGoalToLocalDatabase(goalVo);
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    defaultNum = defaultNum + 1;
                }
            });
        }
    }

    /**
     * 用户登陆成功
     */
    public UserTable userLoginSuccess(UserTable item, int type) {
        //更新本地数据 登陆成功后数据表内容替换
        UserTable user = DBHelper.getInstance().getUser();
        // Copies the server fields onto the existing local row instead of replacing it, so fields
        // not listed here, such as the uuid, keep their local values.
        user.setAccount(item.getAccount());
        user.setPassword(item.getPassword());
        user.setSinaUid(item.getSinaUid());
        user.setTencentOpenId(item.getTencentOpenId());
        user.setUserId(item.getUserId());
        user.setNickname(item.getNickname());
        user.setImage(item.getImage());
        user.setSign(item.getSign());
        user.setActive(item.getActive());
        user.setSessionToken(item.getSessionToken());
        user.setPhone(item.getPhone());

        DBHelper.getInstance().saveUserVo(user);
        // The global login flag is set before the handler is notified, so a receiver of the state
        // already sees it.
        UConfig.isLogin = true;
        onCallBackHandler(type);
        // Returns the server object, not the merged local row.
        return item;
    }


    private void onCallBackHandler(int state) {
        if (loginCallHandler != null) {
            Message msg = loginCallHandler.obtainMessage();
            msg.what = state;
            loginCallHandler.sendMessage(msg);
        }
    }

}
