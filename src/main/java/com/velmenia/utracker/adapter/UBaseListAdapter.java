/*
 * Feeds a list view from one list of IVo items, building each row view from the item's runtime
 * type and handing the row a message handler. Items arrive through setData, which stores the
 * caller's list, or through the add, prepend and remove methods, which create a list on demand and
 * then call notifyDataSetChanged so the view redraws. Row views report actions by posting CALL_
 * codes to callBackHandler, whose default version edits the list itself; setCallBackHandler swaps
 * in another handler for rows built afterwards.
 */
package com.velmenia.utracker.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmenia.utracker.activity.ChooseAppActivity;
import com.velmenia.utracker.activity.SearchGoalActivity;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.ui.item.AppItem;
import com.velmenia.utracker.ui.item.ChartListItemView;
import com.velmenia.utracker.ui.item.ChooseAppItemView;
import com.velmenia.utracker.ui.item.GoalView;
import com.velmenia.utracker.ui.item.ImageItemView;
import com.velmenia.utracker.ui.item.OneAppAllStatView;
import com.velmenia.utracker.ui.item.PlazaTopView;
import com.velmenia.utracker.ui.item.SearchGoalItemView;
import com.velmenia.utracker.ui.item.UserInfoItmeView;
import com.velmenia.utracker.ui.item.UserInfoTopItem;
import com.velmenia.utracker.ui.list.ChatListItemView;
import com.velmenia.utracker.ui.view.MailItemView;
import com.velmenia.utracker.vo.AppTotalStatVo;
import com.velmenia.utracker.vo.AppVo;
import com.velmenia.utracker.vo.ChartListItemVo;
import com.velmenia.utracker.vo.DiggUserInfo;
import com.velmenia.utracker.vo.FollowUserInfo;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ImageInfoVo;
import com.velmenia.utracker.vo.MailItemVo;
import com.velmenia.utracker.vo.PlazaDataVo;
import com.velmenia.utracker.vo.UserInfoVo;
import com.velmenia.utracker.vo.VoteUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UBaseListAdapter extends BaseAdapter {

    /**
     * Message.what codes that row views post to callBackHandler; they share one number space, so
     * each must stay distinct for the switch in handleMessage to tell them apart.
     */
    public static final int CALL_DELETE = 1;
    public static final int CALL_UPDATE = 2;
    public static final int CALL_TOP = 3;
    public static final int CALL_SEND_PIC = 4;
    public static final int CALL_CHOOSE_GOAL = 5;

    protected Context context;
    /**
     * Null until setData or the first add; every mutator creates an ArrayList on demand, and
     * setData(null) puts the adapter back to a count of zero.
     */
    protected List<IVo> listInfo;

    /**
     * Row views post to this handler. CALL_DELETE drops the item, and CALL_TOP moves it to index
     * 1, leaving position 0 where it is (to index 0 when it is the only item). Other codes, such
     * as CALL_UPDATE, are ignored here.
     */
    protected Handler callBackHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALL_DELETE: {
                    IVo vo=((IVo) msg.obj);
                    removeData(vo);
                    break;
                }
                case CALL_TOP: {
                    IVo vo=((IVo) msg.obj);
                    removeData(vo);
                    // Example: rows [A, B, C] with C topped; removal leaves [A, B], getCount() is
                    // 2, min(1, 2) is 1, giving [A, C, B]. An item that remove(Object) does not
                    // find by equals is still inserted, so the list grows by one.
                    addData(Math.min(1, getCount()),vo);
                    break;
                }
            }
        }
    };

    public UBaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference, so the caller's later edits show only after another
     * notify; the raw List type accepts lists of any IVo subtype.
     */
    public void setData(List listInfo) {
        this.listInfo = listInfo;
        notifyDataSetChanged();
    }

    /**
     * Never returns null; edits made through the returned live list skip notifyDataSetChanged
     * until a mutator runs.
     */
    public List<IVo> getData(){
        if (listInfo == null) {
            listInfo = new ArrayList<IVo>();
        }
        return listInfo;
    }

    public void addDatas(List list) {
        if (listInfo == null) {
            listInfo = new ArrayList<IVo>();
        }

        listInfo.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * index must lie between 0 and the current size inclusive, or List.addAll throws
     * IndexOutOfBoundsException.
     */
    public void addDatas(int index,List list) {
        if (listInfo == null) {
            listInfo = new ArrayList<IVo>();
        }

        listInfo.addAll(index, list);
        notifyDataSetChanged();
    }

    public void addData(IVo data) {
        if (listInfo == null) {
            listInfo = new ArrayList<IVo>();
        }

        listInfo.add(data);
        notifyDataSetChanged();
    }

    public void addData(int index, IVo data) {
        if (listInfo == null) {
            listInfo = new ArrayList<IVo>();
        }

        listInfo.add(index, data);
        notifyDataSetChanged();
    }

    /**
     * Inserting at 0 from the last element backwards keeps the new items in their given order.
     * Example: with [X] and new [A, B], B goes in first giving [B, X], then A giving [A, B, X].
     */
    public void prependData(List<IVo> newListData) {
        if (listInfo == null) {
            listInfo = new ArrayList<IVo>();
        }
        for (int i = newListData.size() - 1; i >= 0; i--) {
            listInfo.add(0, newListData.get(i));
        }
        notifyDataSetChanged();
    }

    public void removeData(IVo data) {
        if (listInfo != null) {
            listInfo.remove(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes by position through List.remove(int); an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void remoeData(int index) {
        if (listInfo != null) {
            listInfo.remove(index);
            notifyDataSetChanged();
        }
    }

    public void removeAll() {
        if (listInfo != null) {
            listInfo.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return listInfo == null ? 0 : listInfo.size();
    }

    /**
     * Throws NullPointerException while listInfo is null, but getCount reports 0 then, so a list
     * view asks for no position.
     */
    @Override
    public IVo getItem(int index) {
        return listInfo.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup group) {
        IVo data = getItem(index);
        if (data != null) {

            if (data instanceof ImageInfoVo) {
                view = new ImageItemView(context, null);
            } else if (data instanceof ChartListItemVo) {
                view = new ChartListItemView(context, null);
            } else if (data instanceof AppTotalStatVo) {
                view = new OneAppAllStatView(context, null);
            } else if (data instanceof ChooseAppActivity.AppItemVo) {
                view = new ChooseAppItemView(context, null);
            } else if (data instanceof GoalVo) {
                view = new GoalView(context, null);
            } else if (data instanceof SearchGoalActivity.ItemVo) {
                view = new SearchGoalItemView(context, null);
            } else if (data instanceof UserInfoVo) {
                view = new UserInfoTopItem(context, null);
            } else if (data instanceof PlazaDataVo) {
                view = new PlazaTopView(context, null);
            } else if (data instanceof DiggUserInfo) {
                view = new ChatListItemView(context, null);
            } else if (data instanceof UserTable) {
                view = new UserInfoItmeView(context, null);
            } else if (data instanceof FollowUserInfo) {
                view = new UserInfoItmeView(context, null);
            } else if (data instanceof AppVo){
                view = new AppItem(context, null);
            } else if (data instanceof VoteUserInfo) {
                view = new ChatListItemView(context, null);
            } else if (data instanceof MailItemVo) {
                view = new MailItemView(context, null);
            }

            ((IData) view).setData(data);
            ((IData) view).setCallHandler(callBackHandler);
        }
        return view;
    }

    /**
     * Rows built after this call post to the new handler, and the default delete and top handling
     * no longer runs for them unless the new handler does it; rows already built keep their old
     * handler.
     */
    public void setCallBackHandler(Handler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }
}
