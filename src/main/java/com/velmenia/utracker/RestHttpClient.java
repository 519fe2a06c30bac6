/*
 * Wraps one shared asynchronous HTTP client behind static methods, one per server endpoint. Each
 * method builds form parameters or a path, then passes a typed response handler that gives the
 * parsed result to the caller's listener. Every call goes through the private get, post or delete
 * helpers, which log the request and prefix the path with the base address from getAbsoluteUrl.
 * init should run once before the first request, so the shared client gets its persistent cookie
 * store and timeout. The upload methods convert local rows, send them, and on success flag each
 * row as synced through DBHelper.
 */
package com.velmenia.utracker;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.MyAsyncHttpResponseHandler;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.vo.AchievableGoalVo;
import com.velmenia.utracker.vo.ActivityVo;
import com.velmenia.utracker.vo.AppVo;
import com.velmenia.utracker.vo.CommentVo;
import com.velmenia.utracker.vo.DiggUserInfo;
import com.velmenia.utracker.vo.FollowUserInfo;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.GoalSyncVo;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.MailItemVo;
import com.velmenia.utracker.vo.MoneyActivityDetailsVo;
import com.velmenia.utracker.vo.MsgVo;
import com.velmenia.utracker.vo.PlazaDataVo;
import com.velmenia.utracker.vo.RankInfo;
import com.velmenia.utracker.vo.ResultGoalPost;
import com.velmenia.utracker.vo.ResultNull;
import com.velmenia.utracker.vo.SaveUserResult;
import com.velmenia.utracker.vo.SearchVo;
import com.velmenia.utracker.vo.ShareVo;
import com.velmenia.utracker.vo.UploadAppStatsVo;
import com.velmenia.utracker.vo.UploadLocationStatsVo;
import com.velmenia.utracker.vo.UserInfoVo;
import com.velmenia.utracker.vo.UserStatVo;
import com.velmenia.utracker.vo.VoteUserInfo;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: every member is static and shares the one client, so requests from any
 * screen or thread use the same cookies and settings.
 */
public class RestHttpClient {
	
	/**
	 * Installs a cookie store backed by the context, so session cookies set by login or register
	 * responses outlive the process and go out on later requests. Requests sent before this call
	 * do not use this store and run with the library's default timeout. Each call creates a fresh
	 * store object.
	 */
	public static void init(Context ctx){
		PersistentCookieStore myCookieStore = new PersistentCookieStore(ctx); 
		client.setCookieStore(myCookieStore);
		client.setTimeout(UConfig.HTTP_TIMEOUT);
	}
	
      
	/**
	 * Created during class initialization, so it already exists when init or any request method
	 * first runs; init only adjusts its settings.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * loopj 1.4.4 runs every request in one shared HttpContext, where HttpClient notes each
		 * request's connection: requests running at once read each other's, released already, and
		 * fail. Each request gets its own context over the shared one, which keeps the cookie store.
		 */
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// A BasicHttpContext built with a parent reads any attribute it lacks from that
			// parent, such as the cookie store set by init. Attributes that HttpClient writes
			// during this request stay in the new per-request context.
			return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	
	/**
	 * params may be null. The library encodes non-null params into the query string, so GET
	 * callers such as search and the phone verification steps send their fields in the URL.
	 */
	private static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {  
	    ULog.log("请求[GET] " + getAbsoluteUrl(url));
		client.get(getAbsoluteUrl(url), params, responseHandler);  
	}
	
	/**
	 * Non-null params go in the request body as form fields. A null params, as in digg or
	 * joinGoal, sends a POST with no form fields.
	 */
	private static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {  
		ULog.log("******请求[POST] " + getAbsoluteUrl(url));
	    client.post(getAbsoluteUrl(url), params, responseHandler);
	}
	
	/**
	 * DELETE takes no parameters, so every caller puts the target id in the path; for example,
	 * deleteMailById(12) ends in "/mail/it/12".
	 */
	private static void delete(String url, AsyncHttpResponseHandler responseHandler) {
		ULog.log("******请求[DELETE] " + getAbsoluteUrl(url));
	    client.delete(getAbsoluteUrl(url), responseHandler);
	}
	       
	/**
	 * Reads the system property on every call and falls back to the built-in address when it is
	 * unset. The path is appended with no separator, so it must start with "/" and may already
	 * carry a query string; for example, "/login" yields the base followed by "/login".
	 */
	private static String getAbsoluteUrl(String relativeUrl) {  
	    return System.getProperty("utracker.api_url", "https://api.example/gamecenter/public/index.php") + relativeUrl;  
	}
	
	/**
	 * Posts only the uuid and parses the reply as a UserTable.
	 */
	public static void guestRegister(String uuid,OnJsonResultListener<UserTable> listener){
		RequestParams params = new RequestParams();
		params.put("uuid", uuid);
	    post("/uuid/register", params,new MyAsyncHttpResponseHandler<UserTable>(listener,UserTable.class));
	}
	
	/**
	 * No user id is sent. The request depends on whatever session the shared cookie store
	 * currently holds.
	 */
	public static void guestActive(String userName,String password,OnJsonResultListener<ResultNull> listener){
		RequestParams params = new RequestParams();
		params.put("name", userName);
		params.put("password", password);
	    post("/uuid/bind", params,new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	
	/**
	 * Sends the device description and ignores both success and failure, so nothing reports
	 * whether the upload happened.
	 */
	public static void uploadPhoneModel(){
		// Joins the fields with single spaces; model "X1", device "x1d" and release "9" give "X1
		// x1d 9".
		String phone = Build.MODEL+" "+Build.DEVICE+" "+Build.VERSION.RELEASE;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
	    post("/phone", params,new MyAsyncHttpResponseHandler<ResultNull>(new OnJsonResultListener<ResultNull>() {
			
			@Override
			public void onSuccess(ResultNull input) {
			}
			
			@Override
			public void onFailure(int errorCode) {
				
			}
		},ResultNull.class));
	}
	
	/**
	 * The qq_id value goes out under the "phone" key, and only when it is non-null and non-empty,
	 * so an empty string is treated like null.
	 */
	public static void doLogin(int platform,String userName,String password,String qq_id,OnJsonResultListener<UserTable> listener){
		RequestParams params = new RequestParams();
		params.put("name", userName);
		params.put("password", password);
		if(qq_id!=null&&qq_id.length()>0)params.put("phone", qq_id);
	    post("/login", params,new MyAsyncHttpResponseHandler<UserTable>(listener,UserTable.class));
	}
	
	public static void getRoles(OnJsonResultListener<String> listener){
		get("/users/roles", null,new MyAsyncHttpResponseHandler<String>(listener,String.class));
	}
	
	/**
	 * The post id travels in the path and the body is empty. The reply is parsed as ResultNull, so
	 * listeners learn only success or failure.
	 */
	public static void digg(int postId,OnJsonResultListener<ResultNull> listener){
		post("/digg/do/"+Integer.toString(postId), null,new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	public static void getDiggList(int postId,OnJsonResultListener<DiggUserInfo[]> listener){
		get("/post/diggs/"+Integer.toString(postId), null,new MyAsyncHttpResponseHandler<DiggUserInfo[]>(listener,DiggUserInfo[].class));
	}
	
	/**
	 * Posts a new entry for a goal, with the device model as its source. When options is non-null,
	 * they are serialized by Gson into a JSON string array under "extra". A null list omits the
	 * key, while an empty list still sends "[]".
	 */
	public static void publishGoalPost(int goalid,String content,String img,List<String> options,OnJsonResultListener<ResultGoalPost> listener){
		RequestParams params = new RequestParams();
		params.put("goal_id", Integer.toString(goalid));
		params.put("content", content);
		params.put("source", android.os.Build.MODEL);
		params.put("img", img);
		if(options!=null){
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			
			// at most four vote options are sent
			String[] arr = new String[Math.min(4,options.size())];
			// Uses the same bound as the array length: with six options arr holds the first four,
			// and with two options it holds exactly two, giving ["a","b"] with no null slots.
			for(int i=0;i<4&&i<options.size();i++)
				arr[i] = options.get(i);
			
			String extra = gson.toJson(arr);
			params.put("extra", extra);
		}
		post("/post/create", params,new MyAsyncHttpResponseHandler<ResultGoalPost>(listener,ResultGoalPost.class));
	}
	
	public static void deletePost(int postId,OnJsonResultListener<ResultNull> listener){
		delete("/post/it/"+Integer.toString(postId),new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	/**
	 * params is null here, so the page goes into the path as a hand-built query; page 2 of post 5
	 * requests "/post/comments/5?page=2".
	 */
	public static void getComments(int postId,int page,OnJsonResultListener<CommentVo[]> listener){
		get("/post/comments/"+Integer.toString(postId)+"?page="+Integer.toString(page), null,new MyAsyncHttpResponseHandler<CommentVo[]>(listener,CommentVo[].class));
	}
	
	public static void publishComment(int postId,String content,OnJsonResultListener<CommentVo> listener){
		RequestParams params = new RequestParams();
		params.put("post_id", Integer.toString(postId));
		params.put("content", content);
		post("/comment/create", params,new MyAsyncHttpResponseHandler<CommentVo>(listener,CommentVo.class));
	}
	
	public static void deleteComment(int commentId,OnJsonResultListener<ResultNull> listener){
		delete("/comment/it/"+Integer.toString(commentId),new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	/**
	 * Copies profile fields into form keys and renames background to "bg". Height and weight go
	 * out as decimal strings of the int values, so 0 is sent as "0" rather than left out.
	 */
	public static void saveUserData(UserTable vo,OnJsonResultListener<SaveUserResult> listener){
		RequestParams params = new RequestParams();
		params.put("nickname", vo.getNickname());
		params.put("image", vo.getImage());
		params.put("sign", vo.getSign());
		params.put("bg", vo.getBackground());
		params.put("height", Integer.toString(vo.getHeight()));
		params.put("weight", Integer.toString(vo.getWeight()));
		params.put("gender", vo.getGender());
		post("/changenickname", params,new MyAsyncHttpResponseHandler<SaveUserResult>(listener,SaveUserResult.class));
	}
	
	/**
	 * userId is appended to the path as given, without encoding, so it must already be valid in a
	 * URL path.
	 */
	public static void getUserInfo(String userId,OnJsonResultListener<UserInfoVo> listener){
		get("/profile/"+userId, null,new MyAsyncHttpResponseHandler<UserInfoVo>(listener,UserInfoVo.class));
	}
	
	/**
	 * Does nothing when no user is stored locally, so the rows stay as they were. Otherwise all
	 * rows go in one request as a JSON array; each entry holds package name, duration and start
	 * time in epoch milliseconds.
	 */
	public static void uploadGameStat(final List<AppStat> list){
		final UserTable user = DBHelper.getInstance().getUser();
		if(user!=null){
			List<UploadAppStatsVo> collect = new ArrayList<UploadAppStatsVo>();
			for(AppStat i:list){
				UploadAppStatsVo vo = new UploadAppStatsVo();
				vo.packageName = i.getPackagename();
				vo.duration = i.getDuration();
				vo.start = i.getStart().getTime();
				collect.add(vo);
			}
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			String json = gson.toJson(collect);
			RequestParams params = new RequestParams();
			// "u" carries the local user id and "d" the JSON payload. An empty list still posts
			// "[]".
			params.put("u", Integer.toString(user.getUserId()));
			params.put("d", json);
			// the listener keeps the uploaded rows so they can be marked as synced
			post("/stats/app", params,new MyAsyncHttpResponseHandler<ResultNull>(new OnJsonResultListener<ResultNull>() {
				
				// Anonymous classes cannot declare constructors, so this field is filled by init.
				// init is called where the listener is built, before the request is sent.
				private List<AppStat> list;
				
				public OnJsonResultListener<ResultNull> init(List<AppStat> list){
					this.list = list;
					return this;
				}
				
				@Override
				public void onSuccess(ResultNull input) {
					// Runs once for the whole batch: one success marks and saves every row in the
					// list. A failure changes nothing, so the rows keep their earlier sync flag.
					for(AppStat i:list){
						i.setSync(true);
						DBHelper.getInstance().updateAppStat(i);
					}
				}
				
				@Override
				public void onFailure(int errorCode) {
				}
			}.init(list),ResultNull.class));
		}
	}
	
	/**
	 * Unlike the app-stat batch, sends one request per counter. Each row is marked synced on its
	 * own success, so a failed request affects only that row. No local-user check is made here.
	 */
	public static void uploadStepData(List<StepCounter> list){
		for(final StepCounter i:list){
			RestHttpClient.uploadOneStep(i, new OnJsonResultListener<ResultNull>() {
				
				@Override
				public void onSuccess(ResultNull input) {
					// The loop variable is final so the anonymous listener can capture it; each
					// listener holds its own counter.
					i.setSync(true);
					DBHelper.getInstance().updateStepCounter(i);
				}
				
				@Override
				public void onFailure(int errorCode) {
				}
			});
		}
	}
	
	/**
	 * Reuses achieveGoal for each stored record, with an empty image URL. achieveGoal sends a body
	 * only when the comment is non-null, so a record with a null comment posts with no fields.
	 */
	public static void uploadGoalAchievementRecords(List<GoalAchievementRecord> list){
		for(final GoalAchievementRecord i:list){
			achieveGoal(i.getGoalId(), i.getComment(), "", new OnJsonResultListener<AchievableGoalVo>() {
				
				@Override
				public void onSuccess(AchievableGoalVo input) {
					// Only the record whose own request succeeded is flagged and written back.
					i.setSync(true);
					DBHelper.getInstance().updateGoalAchievement(i);
				}
				
				@Override
				public void onFailure(int errorCode) {
					
				}
			});
		}
	}

	/**
	 * Follows the same batch pattern as uploadGameStat and is skipped when no local user exists.
	 * Each entry holds longitude, latitude, address and the time in epoch milliseconds, and only
	 * "d" is posted.
	 */
	public static void uploadLocationStat(final List<AppLocation> list){
		final UserTable user = DBHelper.getInstance().getUser();
		if(user!=null){
			List<UploadLocationStatsVo> collect = new ArrayList<UploadLocationStatsVo>();
			for(AppLocation i:list){
				UploadLocationStatsVo vo = new UploadLocationStatsVo();
				vo.longitude = i.getLontitude();
				vo.latitude = i.getLatitude();
				vo.start = i.getDate().getTime();
				vo.address = i.getAddress();
				collect.add(vo);
			}
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			String json = gson.toJson(collect);
			RequestParams params = new RequestParams();
			params.put("d", json);
			post("/stats/loc", params,new MyAsyncHttpResponseHandler<ResultNull>(new OnJsonResultListener<ResultNull>() {
				
				private List<AppLocation> list;
				
				public OnJsonResultListener<ResultNull> init(List<AppLocation> list){
					this.list = list;
					return this;
				}
				
				@Override
				public void onSuccess(ResultNull input) {
					// A single success marks every location in the batch; a failure leaves all of
					// them unchanged.
					for(AppLocation i:list){
						i.setSync(true);
						DBHelper.getInstance().updateLocationStat(i);
					}
				}
				
				@Override
				public void onFailure(int errorCode) {
				}
			}.init(list),ResultNull.class));
		}
	}
	
	/**
	 * All five values are sent as plain strings, fans and follows included, and the reply is
	 * parsed as a UserTable like the other login calls.
	 */
	public static void sinaBind(String uid,String nickname,String image,String fans,String follows,OnJsonResultListener<UserTable> listener){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("nickname", nickname);
		params.put("image", image);
		params.put("fans", fans);
		params.put("follows", follows);
		post("/sina/bind", params,new MyAsyncHttpResponseHandler<UserTable>(listener,UserTable.class));
	}
	
	public static void sinaLogin(String uid,OnJsonResultListener<UserTable> listener){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		post("/sina/login", params,new MyAsyncHttpResponseHandler<UserTable>(listener,UserTable.class));
	}
	
	public static void tencentBind(String uid,String nickname,String image,OnJsonResultListener<UserTable> listener){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("nickname", nickname);
		params.put("image", image);
		post("/tencent/bind", params,new MyAsyncHttpResponseHandler<UserTable>(listener,UserTable.class));
	}
	
	public static void tencentLogin(String uid,OnJsonResultListener<UserTable> listener){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		post("/tencent/login", params,new MyAsyncHttpResponseHandler<UserTable>(listener,UserTable.class));
	}
	
	public static void downloadAppStats(OnJsonResultListener<UploadAppStatsVo[]> listener){
		get("/stats/download", null,new MyAsyncHttpResponseHandler<UploadAppStatsVo[]>(listener,UploadAppStatsVo[].class));
	}
	
	/**
	 * Sends type and modifier as decimal ints and the two values as decimal longs. The reply is
	 * parsed as an Integer.
	 */
	public static void createGoal(Goal goal,OnJsonResultListener<Integer> listener){
		RequestParams params = new RequestParams();
		params.put("type", Integer.toString(goal.getType()));
		params.put("modifier", Integer.toString(goal.getModifier()));
		params.put("v1", Long.toString(goal.getValue1()));
		params.put("v2", Long.toString(goal.getValue2()));
		params.put("name", goal.getName());
		params.put("extra", goal.getExtra());
		post("/goals/create", params,new MyAsyncHttpResponseHandler<Integer>(listener,Integer.class));
	}
	
	/**
	 * Mixes both forms: the page rides in the URL query, while the search data goes as a form
	 * field in the POST body.
	 */
	public static void searchGoal(String data,int page,OnJsonResultListener<GoalVo[]> listener){
		RequestParams params = new RequestParams();
		params.put("d", data);
		post("/goals/search?page="+Integer.toString(page), params,new MyAsyncHttpResponseHandler<GoalVo[]>(listener,GoalVo[].class));
	}
	
	public static void joinGoal(int goalId,OnJsonResultListener<GoalVo> listener){
		post("/goals/join/"+Integer.toString(goalId), null,new MyAsyncHttpResponseHandler<GoalVo>(listener,GoalVo.class));
	}
	
	public static void quitGoal(int goalId,OnJsonResultListener<ResultNull> listener){
		post("/goals/quit/"+Integer.toString(goalId), null,new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	/**
	 * params stays null when comment is null, and the POST then carries neither key. With a
	 * non-null comment both keys are put, even when imgurl is empty.
	 */
	public static void achieveGoal(int goalId,String comment,String imgurl,OnJsonResultListener<AchievableGoalVo> listener){
		RequestParams params = null; 
		if(comment!=null){
			params = new RequestParams();
			params.put("comment", comment);
			params.put("imgurl", imgurl);
		}
		
		post("/goals/done/"+Integer.toString(goalId), params,new MyAsyncHttpResponseHandler<AchievableGoalVo>(listener,AchievableGoalVo.class));
	}
	
	/**
	 * The query is built by hand: getGoalPosts(3, 1, 9, l) requests "/goals/news/9?page=3&type=1".
	 */
	public static void getGoalPosts(int page,int type,int goalId,OnJsonResultListener<GoalPostVo[]> listener){
		get("/goals/news/"+Integer.toString(goalId)+"?page="+Integer.toString(page)+"&type="+type, null,new MyAsyncHttpResponseHandler<GoalPostVo[]>(listener,GoalPostVo[].class));
	}
	
	/**
	 * Appends four query values in the fixed order my, type, page, uid; for example, my=1, type=0,
	 * page=2, uid=5 gives "/goals/timeline?my=1&type=0&page=2&uid=5".
	 */
	public static void getGoalsLatestNews(int page,int type,int my,int uid,OnJsonResultListener<GoalPostVo[]> listener){
		get("/goals/timeline?my="+Integer.toString(my)+"&type="+Integer.toString(type)+"&page="+Integer.toString(page)+"&uid="+Integer.toString(uid), null,new MyAsyncHttpResponseHandler<GoalPostVo[]>(listener,GoalPostVo[].class));
	}
	
	public static void getRecommendedGoals(int topic,OnJsonResultListener<GoalVo[]> listener){
		get("/plaza/category/"+Integer.toString(topic),null,new MyAsyncHttpResponseHandler<GoalVo[]>(listener,GoalVo[].class));
	}
	
	public static void getGoalInfo(int goalId,OnJsonResultListener<GoalVo> listener){
		get("/goals/info/"+Integer.toString(goalId),null,new MyAsyncHttpResponseHandler<GoalVo>(listener,GoalVo.class));
	}
	
	public static void getChatHistory(int userId,int page,OnJsonResultListener<MsgVo[]> listener){
		get("/chats/history/"+Integer.toString(userId)+"?page="+Integer.toString(page),null,new MyAsyncHttpResponseHandler<MsgVo[]>(listener,MsgVo[].class));
	}
	
	/**
	 * Posts the post id in the body and parses the reply as a ShareVo, the same type the goal
	 * variant below returns.
	 */
	public static void getPostShareLink(int postId,OnJsonResultListener<ShareVo> listener){
		RequestParams params = new RequestParams();
		params.put("post_id", Integer.toString(postId));
		post("/share/create", params,new MyAsyncHttpResponseHandler<ShareVo>(listener,ShareVo.class));
	}
	
	public static void getMoreShare(OnJsonResultListener<ShareVo> listener){
		post("/share/more",null,new MyAsyncHttpResponseHandler<ShareVo>(listener,ShareVo.class));
	}
	
	public static void getGoalShareLink(int goalId,OnJsonResultListener<ShareVo> listener){
		RequestParams params = new RequestParams();
		params.put("goal_id", Integer.toString(goalId));
		post("/share/goal", params,new MyAsyncHttpResponseHandler<ShareVo>(listener,ShareVo.class));
	}
	
	public static void getPeopleTalked(OnJsonResultListener<MsgVo[]> listener){
		get("/chats/people-talked",null,new MyAsyncHttpResponseHandler<MsgVo[]>(listener,MsgVo[].class));
	}
	
	public static void getPlaza(OnJsonResultListener<PlazaDataVo> listener){
		get("/plaza",null,new MyAsyncHttpResponseHandler<PlazaDataVo>(listener,PlazaDataVo.class));
	}

    /**
     * Parses into the same PlazaDataVo type as getPlaza, but requests a different path; the V2 and
     * hot-goal calls share the same "/areana" prefix.
     */
    public static void getPlazaV1(OnJsonResultListener<PlazaDataVo> listener){
        get("/areana/plazav1",null,new MyAsyncHttpResponseHandler<PlazaDataVo>(listener,PlazaDataVo.class));
    }

    public static void getPlazaV2(OnJsonResultListener<PlazaDataVo> listener){
        get("/areana/plazav2",null,new MyAsyncHttpResponseHandler<PlazaDataVo>(listener,PlazaDataVo.class));
    }

    public static void getPlazaHotGoal(OnJsonResultListener<GoalPostVo[]> listener){
        get("/areana/areanahotgoal",null,new MyAsyncHttpResponseHandler<GoalPostVo[]>(listener,GoalPostVo[].class));
    }
	
	public static void getUserStat(OnJsonResultListener<UserStatVo> listener){
		get("/users/stat",null,new MyAsyncHttpResponseHandler<UserStatVo>(listener,UserStatVo.class));
	}
	
	public static void postReport(int postId,String reason,OnJsonResultListener<ResultNull> listener){
		RequestParams params = new RequestParams();
		params.put("reason", reason);
		post("/post/report/"+Integer.toString(postId),params,new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	public static void deleteChats(int otherUserId,OnJsonResultListener<ResultNull> listener){
		post("/chats/remove/"+Integer.toString(otherUserId),null,new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	/**
	 * Ignores the outcome, so a failed request is neither reported nor retried here.
	 */
	public static void readChat(int chatId){
		post("/chats/read/"+Integer.toString(chatId),null,new MyAsyncHttpResponseHandler<ResultNull>(new OnJsonResultListener<ResultNull>() {
			
			@Override
			public void onSuccess(ResultNull input) {
				
			}
			
			@Override
			public void onFailure(int errorCode) {
				
			}
		},ResultNull.class));
	}
	
	public static void getUnReadChats(OnJsonResultListener<Integer> listener){
		get("/chats/unread",null,new MyAsyncHttpResponseHandler<Integer>(listener,Integer.class));
	}
	
	/**
	 * Uses GET with params, so the library URL-encodes the search text into the query string
	 * instead of placing it in the path by hand.
	 */
	public static void search(String data,OnJsonResultListener<SearchVo> listener){
		RequestParams params = new RequestParams();
		params.put("data", data);
		get("/search",params,new MyAsyncHttpResponseHandler<SearchVo>(listener,SearchVo.class));
	}
	
	public static void getDiggUsers(OnJsonResultListener<DiggUserInfo[]> listener){
		get("/digg/users", null,new MyAsyncHttpResponseHandler<DiggUserInfo[]>(listener,DiggUserInfo[].class));
	}
	
	/**
	 * The action code is sent under the key "type", next to the user and goal ids.
	 */
	public static void pukeUser(int userId,int goalId,int action,OnJsonResultListener<ResultNull> listener){
		RequestParams params = new RequestParams();
		params.put("user_id", Integer.toString(userId));
		params.put("goal_id", Integer.toString(goalId));
		params.put("type", Integer.toString(action));
		post("/goals/puke", params,new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	public static void getUploadToken(OnJsonResultListener<String> listener){
		get("/users/upload-token", null,new MyAsyncHttpResponseHandler<String>(listener,String.class));
	}
	
	/**
	 * Sends start in epoch milliseconds, end as the constant "0", and the step count as a decimal
	 * long.
	 */
	public static void uploadOneStep(StepCounter one,OnJsonResultListener<ResultNull> listener){
		RequestParams params = new RequestParams();
		params.put("start", Long.toString(one.getStart().getTime()));
		params.put("end", "0");
		params.put("number", Long.toString(one.getSteps()));
		post("/stats/step", params,new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	public static void getMoreApps(OnJsonResultListener<AppVo[]> listener){
		get("/more-apps", null,new MyAsyncHttpResponseHandler<AppVo[]>(listener,AppVo[].class));
	}
	
	/**
	 * Like uploadPhoneModel, sends the data string under "data" and discards the result.
	 */
	public static void reportBug(String data){
		RequestParams params = new RequestParams();
		params.put("data", data);
		post("/post/bug", params,new MyAsyncHttpResponseHandler<ResultNull>(new OnJsonResultListener<ResultNull>() {
			
			@Override
			public void onSuccess(ResultNull input) {
				
			}
			
			@Override
			public void onFailure(int errorCode) {
				
			}
		},ResultNull.class));
	}
	
	/**
	 * Concatenating the int gives the same path as Integer.toString, for example "/post/one/42".
	 */
	public static void getOnePost(int postId,OnJsonResultListener<GoalPostVo> listener){
		get("/post/one/"+postId, null,new MyAsyncHttpResponseHandler<GoalPostVo>(listener,GoalPostVo.class));
	}
	
	public static void getAllGoalAchieveNum(OnJsonResultListener<Integer> listener){
		get("/share/achievements", null,new MyAsyncHttpResponseHandler<Integer>(listener,Integer.class));
	}
	
	/**
	 * The choice index is sent as a decimal string, and the reply is parsed as ResultGoalPost, as
	 * in publishGoalPost.
	 */
	public static void vote(int postId,int choice,OnJsonResultListener<ResultGoalPost> listener){
		RequestParams params = new RequestParams();
		params.put("post_id", Integer.toString(postId));
		params.put("choice", Integer.toString(choice));
		post("/post/vote", params, new MyAsyncHttpResponseHandler<ResultGoalPost>(listener,ResultGoalPost.class));
	}
	
	public static void getVoteDetailedList(int postId,OnJsonResultListener<VoteUserInfo[]> listener){
		get("/post/vote/"+Integer.toString(postId), null, new MyAsyncHttpResponseHandler<VoteUserInfo[]>(listener,VoteUserInfo[].class));
	}
	
	public static void getRank(OnJsonResultListener<RankInfo[]> listener){
		get("/users/rank", null, new MyAsyncHttpResponseHandler<RankInfo[]>(listener,RankInfo[].class));
	}
	
	/**
	 * Sends the phone number as a query parameter and yields a Boolean. phoneVerifyStep2 sends the
	 * token the same way and yields only success or failure.
	 */
	public static void phoneVerifyStep1(String phoneNumber,OnJsonResultListener<Boolean> listener){
		RequestParams params = new RequestParams();
		params.put("phone", phoneNumber);
		get("/phone/input", params, new MyAsyncHttpResponseHandler<Boolean>(listener,Boolean.class));
	}
	
	public static void phoneVerifyStep2(String token,OnJsonResultListener<ResultNull> listener){
		RequestParams params = new RequestParams();
		params.put("token", token);
		get("/phone/verify", params, new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	public static void getUnreadMailsCount(OnJsonResultListener<Integer> listener){
		get("/mail/unread", null, new MyAsyncHttpResponseHandler<Integer>(listener,Integer.class));
	}
	
	public static void getAllMails(OnJsonResultListener<MailItemVo[]> listener){
		get("/mail/all", null, new MyAsyncHttpResponseHandler<MailItemVo[]>(listener,MailItemVo[].class));
	}
	
	public static void deleteMailById(int mailId,OnJsonResultListener<ResultNull> listener){
		delete("/mail/it/"+Integer.toString(mailId), new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	public static void getAchieveMoneyActivities(OnJsonResultListener<ActivityVo[]> listener){
		get("/activity/money-list", null, new MyAsyncHttpResponseHandler<ActivityVo[]>(listener,ActivityVo[].class));
	}
	
	public static void joinAchieveMoneyActivity(int achievementId,OnJsonResultListener<ResultNull> listener){
		post("/activity/money-join/"+Integer.toString(achievementId),null,new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	public static void getMoneyActivityDetails(int activityId,OnJsonResultListener<MoneyActivityDetailsVo[]> listener){
		get("/activity/money-details/"+Integer.toString(activityId),null,new MyAsyncHttpResponseHandler<MoneyActivityDetailsVo[]>(listener,MoneyActivityDetailsVo[].class));
	}
	
	/**
	 * Makes no request: builds a full URL from the same base as the API calls, so id 7 gives the
	 * base followed by "/weixin/activity/7".
	 */
	public static String shareLinkForMoneyActivity(int activityId){
		return getAbsoluteUrl("/weixin/activity/"+Integer.toString(activityId));
	}
	
	public static void getAchievements(OnJsonResultListener<GoalSyncVo[]> listener){
		get("/goals/past", null, new MyAsyncHttpResponseHandler<GoalSyncVo[]>(listener,GoalSyncVo[].class));
	}
	
	/**
	 * Posts the data string unchanged under "data".
	 */
	public static void uploadContactsInfo(String data,OnJsonResultListener<ResultNull> listener){
		RequestParams params = new RequestParams();
		params.put("data", data);
		post("/users/contacts",params,new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	/**
	 * "/follow/user/" plus uid serves three calls by method: POST here, DELETE in unfollowUser and
	 * GET in getFollowingUsersForUser. The uid is appended without encoding.
	 */
	public static void followUser(String uid, OnJsonResultListener<ResultNull> listener){
		post("/follow/user/"+uid, null,new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	public static void unfollowUser(String uid, OnJsonResultListener<ResultNull> listener){
		delete("/follow/user/"+uid, new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	public static void getFollowingUsersForUser(String uid, OnJsonResultListener<FollowUserInfo[]> listener){
		get("/follow/user/"+uid, null,new MyAsyncHttpResponseHandler<FollowUserInfo[]>(listener,FollowUserInfo[].class));
	}
	
	public static void getFansForUser(String uid, OnJsonResultListener<FollowUserInfo[]> listener){
		get("/follow/fans/"+uid, null,new MyAsyncHttpResponseHandler<FollowUserInfo[]>(listener,FollowUserInfo[].class));
	}
	
	public static void getPopularUsers(OnJsonResultListener<FollowUserInfo[]> listener){
		get("/users/popular", null,new MyAsyncHttpResponseHandler<FollowUserInfo[]>(listener,FollowUserInfo[].class));
	}
	
	public static void getNewestUsers(OnJsonResultListener<FollowUserInfo[]> listener){
		get("/users/newest", null,new MyAsyncHttpResponseHandler<FollowUserInfo[]>(listener,FollowUserInfo[].class));
	}
	
	public static void getContacts(OnJsonResultListener<FollowUserInfo[]> listener){
		get("/users/contacts-friends", null,new MyAsyncHttpResponseHandler<FollowUserInfo[]>(listener,FollowUserInfo[].class));
	}
	
	/**
	 * The product id is posted under "name" and the points under "scores", as a decimal string.
	 */
	public static void exchangeInMarket(String productId,int points,OnJsonResultListener<ResultNull> listener){
		RequestParams params = new RequestParams();
		params.put("name", productId);
		params.put("scores", Integer.toString(points));
		post("/market/exchange", params,new MyAsyncHttpResponseHandler<ResultNull>(listener,ResultNull.class));
	}
	
	public static void getTimeline(OnJsonResultListener<GoalPostVo[]> listener){
		get("/timeline", null,new MyAsyncHttpResponseHandler<GoalPostVo[]>(listener,GoalPostVo[].class));
	}
	
}
