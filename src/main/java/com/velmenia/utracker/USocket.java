/*
 * Keeps one shared WebSocket connection and routes incoming text messages to registered listeners.
 * getInstance creates the singleton and starts connecting. On success, onCompleted logs in with
 * the stored user's id and session token, then sends the messages queued while offline. A failed
 * connect or a later close leads to onCompleted(Exception), which posts a retry after
 * UConfig.RECONNECT_GAP, and the state field stops connect attempts from overlapping.
 */
package com.velmenia.utracker;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnSocketListener;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.vo.MsgVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class USocket implements AsyncHttpClient.WebSocketConnectCallback,CompletedCallback,WebSocket.StringCallback{
	
	/**
	 * Messages sent while no socket is open wait here in send order and are flushed after login.
	 */
	private List<MsgVo> msgList = null;
	
	private List<OnSocketListener> callBackList = null;
	
	private static USocket instance = null;
	
	private Handler mHandler;
	
	private Runnable mReconnectRunnable;
	
	private static final int STATE_DEFAULT = 0;
	
	private static final int STATE_CONNECTING = 1;
	
	private static final int STATE_CONNECT = 2;
	
	private static final int STATE_ERROR = 3;
	
	private static final int STATE_CLOSE = 4;
	
	private int state = STATE_DEFAULT;
	
	public static USocket getInstance(){
		if(instance == null){
			instance = new USocket();
			instance.onConnect();
			instance.msgList = new ArrayList<MsgVo>();
			instance.callBackList = new ArrayList<OnSocketListener>();
			// new Handler() binds to the calling thread's Looper, so the first getInstance call
			// decides which thread runs reconnects.
			instance.mHandler = new Handler();
			instance.mReconnectRunnable = new Runnable() {
				@Override
				public void run() {
					getInstance().onConnect();
				}
			};
		}
		
		return instance;
	}
	
	private WebSocket webSocket = null;
	
	public void onConnect(){
		// Returns early while a connect is pending or open, so repeated calls from sendMsg or the
		// retry Runnable do not start a second socket.
		if(state == STATE_CONNECTING || state == STATE_CONNECT ){
			return;
		}
		state = STATE_CONNECTING;
		ULog.log("CONNECTING>>>>>>>>>>>>>>>>>>>>");
		AsyncHttpClient.getDefaultInstance().websocket(System.getProperty("utracker.socket_url", "ws://sockethost.example:8080"), "", this);
	}
	
	public void onClose(){
		if(webSocket != null){
			// Clearing the closed callback first keeps this deliberate close from reaching
			// onCompleted(Exception) and scheduling a reconnect.
			webSocket.setClosedCallback(null);
			webSocket.close();
			webSocket = null;
			state = STATE_CLOSE;
		}
	}
	
	/**
	 * True in every state except connected, including while still connecting.
	 */
	public Boolean isClose(){
		return state == STATE_CONNECT ? false : true; 
	}
	
	@Override
	public void onCompleted(Exception ex, WebSocket webSocket) {
		if(ex != null)
			onCompleted(ex);
		else{
			ULog.log("CONNECTED!");
			state = STATE_CONNECT;
			webSocket.setStringCallback(this);
			// Because the closed callback is this object, a later drop also reaches
			// onCompleted(Exception) and retries.
			webSocket.setClosedCallback(this);
			// Stored before sending, so sendMsg writes the login message straight to the socket
			// instead of queueing it, and it goes out ahead of the flushed queue.
			this.webSocket = webSocket;
			MsgVo loginMsg = new MsgVo();
			loginMsg.c = "login";
			UserTable user = DBHelper.getInstance().getUser();
			loginMsg.userId = user.getUserId();
			loginMsg.token = user.getSessionToken();
			sendMsg(loginMsg);
			for (int i = 0; i < msgList.size(); i++) {
				sendMsg(msgList.get(i));
			}
			msgList.clear();
		}
	}

	@Override
	public void onCompleted(Exception ex) {
		ULog.log("FAILED TO CONNECT");
		webSocket = null;
		state = STATE_CLOSE;
		mHandler.postDelayed(mReconnectRunnable, UConfig.RECONNECT_GAP);
	}

	@Override
	public void onStringAvailable(String s) {
		// listeners are asked in order until one returns false
		for (int i = 0; i < callBackList.size(); i++) {
			if(!callBackList.get(i).onMessage(s)){
				break;
			}
		}
	}
	
	/**
	 * Inserting at index 0 means the most recently added listener sees each message first.
	 */
	public void addListen(OnSocketListener onSocketListener){
		callBackList.add(0,onSocketListener);
	}
	
	public void removeListen(OnSocketListener onSocketListener){
		for (Iterator iterator = callBackList.iterator(); iterator.hasNext();) {
			OnSocketListener callBack = (OnSocketListener) iterator.next();
			// Compares by identity and removes every occurrence, so a listener added twice is
			// removed completely.
			if(callBack == onSocketListener){
				iterator.remove();
			}
		}
	}
	
	public void sendMsg(MsgVo vo){
		if(webSocket == null){
			msgList.add(vo);
			// While a connect is in progress the message is only queued, and that pending connect
			// flushes it.
			if(state == STATE_DEFAULT || state == STATE_CLOSE)
				onConnect();
		}else{
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			String json = gson.toJson(vo);
			webSocket.send(json);
		}
	}
}
