/*
 * Builds a one-to-one chat screen: it parses the room and both parties' profiles from a JSON
 * string, creates a ChatPresenter, and shows messages in a ListView backed by chatBeanList, which
 * the view and ChatAdapter share. Outgoing text and images are appended to the list first with a
 * locally assigned key, then handed to the presenter. The presenter's later callbacks find them
 * again by that key in updateMsgState. Older messages are pulled from the presenter on
 * swipe-to-refresh and put at the head of the list. A paged emoji panel, the soft keyboard and an
 * image picker are coordinated through touch and click listeners with short delays.
 */
package com.elvano.yzplaysdk.chat.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvano.yzplaysdk.chat.adapter.ChatAdapter;
import com.elvano.yzplaysdk.chat.adapter.EmojiGridAdapter;
import com.elvano.yzplaysdk.chat.adapter.EmojiPagerAdapter;
import com.elvano.yzplaysdk.chat.entity.ChatBean;
import com.elvano.yzplaysdk.chat.presenter.ChatPresenter;
import com.elvano.yzplaysdk.constant.Constant;
import com.elvano.yzplaysdk.util.EmojiUtil;
import com.elvano.yzplaysdk.util.ImageUtil;
import com.elvano.yzplaysdk.util.LogUtil;
import com.elvano.yzplaysdk.util.ToastUtils;
import com.elvano.yzplaysdk.view.base.BaseView;

import imp.imagepicker.imageloader.IPActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatView extends BaseView {
    /**
     * Page size for history requests: initRoom asks the presenter for this many messages, and each
     * pull-to-refresh asks for this many more.
     */
    private final int freshCount = 20;      //刷新历史记录的数量
    private final int landEmojiColumns = 10;
    private final int portEmojiColumns = 7;
    private int indicatorNormalColor = 0xFFCCCCCC;
    private int indicatorSelectedColor = 0xFF999999;
    /**
     * Resolved in a field initializer, which is valid because field initializers run after
     * super(context) has stored the context.
     */
    private InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    private String roomId;
    private ChatPresenter presenter;
    private List<ChatBean> chatBeanList = new ArrayList<>();
    private String targetAvatar;
    private String targetNickname;
    private String targetAccount;
    private String myAvatar;
    private String myAccount;
    private String configJsonStr;

    private EditText inputEt;
    private LinearLayout emojiLayout;
    private LinearLayout inputBar;
    private ImageButton emotBtn;
    private ImageButton selectImageBtn;        //发图片 按钮
    private TextView sendTv;

    private SwipeRefreshLayout refreshLayout;
    private ListView chatListView;
    private ChatAdapter chatAdapter;
    private ViewPager emojiPager;
    private LinearLayout emojiIndicatorLayout;

    private String orientation;
    /**
     * Next local message key. setKey hands it out and increments it, so each bean sent from this
     * view gets a distinct key that updateMsgState later matches.
     */
    private int keyBase = 0;

    public ChatView(Context context, String orientation, String initData, String configJsonStr) {
        super(context);
        this.orientation = orientation;
        this.configJsonStr = configJsonStr;
        inflate(getContext(), getLayoutResId("yzc_layout_chat"), this);
        // Order matters: the presenter is built from roomId and the accounts, and the adapter from
        // the avatars, so init must run before both. keyBase is computed last, after the room is
        // initialised, so new keys start above the presenter's largest known key.
        init(initData);
        initPresenter();
        initView();
        initListener();
        initRoom();
        keyBase = presenter.getMaxKey() + 1;
    }

    /**
     * If the JSON is malformed or a key is missing, the exception is printed and the remaining
     * fields stay null. Fields assigned before the failing key keep their values.
     */
    private void init(String initData) {
        LogUtil.d("socket init data = " + initData);
        try {
            JSONObject data = new JSONObject(initData);
            JSONObject to = data.getJSONObject("to");
            JSONObject from = data.getJSONObject("from");
            roomId = data.getString("room_id");
            targetAvatar = to.getString("avatar");
            targetNickname = to.getString("nickname");
            targetAccount = to.getString("account");
            myAvatar = from.getString("avatar");
            myAccount = from.getString("account");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        initialViews();
        initStyle();
    }

    private void initialViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(getViewResId("yzc_chat_refresh_layout"));
        chatListView = (ListView) findViewById(getViewResId("yzc_chat_msglist"));
        inputBar = (LinearLayout) findViewById(getViewResId("yzc_chat_inputbar"));
        emotBtn = (ImageButton) findViewById(getViewResId("yzc_ib_emot"));
        selectImageBtn = (ImageButton) findViewById(getViewResId("yzc_chat_ib_selectimage"));
        inputEt = (EditText) findViewById(getViewResId("yzc_chat_et_input"));
        sendTv = (TextView) findViewById(getViewResId("yzc_chat_tv_send"));
        emojiLayout = (LinearLayout) findViewById(getViewResId("yzc_chat_emoji_layout"));

        initChatList();
        initEmoji();
    }

    private void initStyle() {
        initBackground();
    }

    private void initBackground() {
        try {
            // The config must carry a "background" string. Otherwise the JSONException is logged
            // and the list keeps its default background.
            JSONObject config = new JSONObject(configJsonStr);
            String bgUrl = config.getString("background");
            ImageUtil.setBackground(chatListView, bgUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initChatList() {
        chatAdapter = new ChatAdapter(getContext(), chatBeanList, targetAvatar, myAvatar,
                new ChatAdapter.ImageLoadListener() {
                    @Override
                    public void onImageLoaded(int pos) {
                        // Only when the last row is on screen and the image that just loaded is in
                        // that row does the list jump to the bottom, so taller image content does
                        // not push the newest message out of view.
                        int lastVisiblePos = chatListView.getLastVisiblePosition();
                        //如果当前位置下方所有消息都不可见 并且又是聊天最后一条消息 那么就滚到最底部
                        if (lastVisiblePos == chatBeanList.size() - 1 && pos == lastVisiblePos) {
                            chatListView.setSelection(chatBeanList.size());
                        }
                    }
                });
        chatListView.setAdapter(chatAdapter);
        chatListView.setDivider(null);  //去分割线

        chatAdapter.setOnResendClickListener(new ChatAdapter.OnResendListener() {
            @Override
            public void onResend(ChatBean bean) {
                //将失败的消息删除
                removeMsg(bean);
                presenter.removeMsg(bean);
                //重新发
                if (bean.getContentType() == 0) {
                    sendText(bean.getContent());
                } else {
                    sendImage(bean.getContent());
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The current list size is used as the offset, so each refresh asks for the next
                // freshCount messages older than those already shown.
                List<ChatBean> history = presenter.getHistory(chatBeanList.size(), freshCount);
                onLoadedHistory(history);
            }
        });
    }

    private void removeMsg(ChatBean bean) {
        chatBeanList.remove(bean);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化表情
     */
    private void initEmoji() {
        List<String> emojis = new ArrayList<>();
        for (int i = 0; i < Constant.EMOJI.COUNT; i++) {
            emojis.add(EmojiUtil.getEmojiCode(i));
        }
        // Only the exact string "landscape" selects the 2-row, 10-column layout. Any other value
        // gets 3 rows of 7.
        if (orientation.equals("landscape")) {
            initEmojiPager(emojis, 2, landEmojiColumns, 250);
        } else {
            initEmojiPager(emojis, 3, portEmojiColumns, 450);
        }
    }

    /**
     * 初始化 监听 发消息
     */
    private void initRoom() {
        presenter.initRoom(freshCount);
    }

    /**
     * Same as show, and additionally enables the input field, so typing becomes possible once the
     * first batch is displayed.
     */
    public void showInit(List<ChatBean> list) {
        show(list);
        inputEt.setEnabled(true);
    }

    //将最初消息显示到界面
    public void show(List<ChatBean> list) {
        //显示最初消息
        chatBeanList.addAll(list);
        LogUtil.d("socket chatbeanlist = " + chatBeanList.hashCode());
        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatBeanList.size());
    }

    /**
     * 初始化显示 表情 gridview
     */
    private void initEmojiGrid(List<String> emojis) {
        GridView emojiGrid = getEmojiGrid(emojis, landEmojiColumns, 2.5f);
        emojiLayout.addView(emojiGrid);
    }

    /**
     * 初始化显示 多页表情
     *
     * @param emojis
     */
    private void initEmojiPager(List<String> emojis, int row, int numColumns, int pagerHeight) {
        emojiPager = new ViewPager(getContext());
        List<View> pageViews = new ArrayList<>();

        // One cell per page is kept for the backspace key. Landscape gives 10*2-1 = 19 emojis per
        // page and portrait 7*3-1 = 20.
        int pageNum = numColumns * row - 1;    //每页表情数（留一格给删除键）
        // Rounds up so a partial last page still gets its own page. With 100 emojis in portrait,
        // 100/20 = 5 pages, and with 101 it becomes 6.
        int pageCount = (int) Math.ceil(emojis.size() * 1.0f / pageNum);
        for (int page = 0; page < pageCount; page++) {
            List<String> pageEmojis = new ArrayList<>();
            for (int i = pageNum * page; i < pageNum * (page + 1); i++) {
                try {
                    // On the last page the index can run past the end of the list. That get
                    // throws, the slot is skipped, and the page simply holds fewer emojis before
                    // the backspace cell.
                    pageEmojis.add(emojis.get(i));
                } catch (Exception e) {
                    continue;
                }
            }
            // Backspace is always the final item of every page, which is what the click handler
            // relies on when it checks for the last position.
            pageEmojis.add("backspace");
            GridView grid = getEmojiGrid(pageEmojis, numColumns, row);
            pageViews.add(grid);
        }

        EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(pageViews);
        emojiPager.setAdapter(emojiPagerAdapter);
        emojiLayout.addView(emojiPager);
        // Fixed pixel heights (250 landscape, 450 portrait) are set on the panel after the pager
        // is added.
        emojiLayout.getLayoutParams().height = pagerHeight;
    }

    /**
     * 获取表情gridview
     *
     * @param emojis     表情列表
     * @param numColumns 列数
     * @param row        行数
     * @return 表情gridView
     */
    private GridView getEmojiGrid(List<String> emojis, int numColumns, float row) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(numColumns);
        grid.setPadding(20, 20, 20, 20);
        grid.setHorizontalSpacing(20);
        grid.setVerticalSpacing(40);
        grid.setAdapter(new EmojiGridAdapter(emojis));
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        if (row > 0) {
            // Height is row*80 plus 40 for each gap between rows plus 40 of padding. For 3 rows:
            // 240 + 80 + 40 = 360 px, and for 2 rows: 160 + 40 + 40 = 240 px.
            grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (row * 80.0f + (int) ((Math.ceil(row) - 1) * 40) + 40.0f)));
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                if (adapter instanceof EmojiGridAdapter) {
                    EmojiGridAdapter emojiAdapter = (EmojiGridAdapter) adapter;
                    // The last cell of each grid is the backspace entry. It sends a DEL key event
                    // to the input so deletion follows the EditText's own behaviour, including
                    // removing a whole emoji span.
                    if (position == emojiAdapter.getCount() - 1) {
                        inputEt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    } else {
                        String item = emojiAdapter.getItem(position);
                        // The emoji's text form is appended to the end of the whole text, not at
                        // the cursor. The full string is then re-parsed into spans and the cursor
                        // is moved to the end.
                        String newInputStr = inputEt.getText().toString() + EmojiUtil.getEmotionStr(item);
                        CharSequence parseSpan = EmojiUtil.parseEmojiSpanString(getContext(), newInputStr, inputEt);
                        inputEt.setText(parseSpan);
                        inputEt.setSelection(inputEt.getText().length());
                    }
                }
            }
        });
        return grid;
    }

    /**
     * 初始化表情 底部的 pager表示
     */
    private void initEmojiIndicator() {
        emojiIndicatorLayout = new LinearLayout(getContext());
        emojiIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER;
        emojiIndicatorLayout.setLayoutParams(indicatorParams);

        int tabNum = emojiPager.getChildCount();
        for (int i = 0; i < tabNum; i++) {
            View view = new View(getContext());
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = 10;
            params.height = 10;
            view.setLayoutParams(params);
            GradientDrawable normalDk = new GradientDrawable();
            normalDk.setCornerRadius(3);
            normalDk.setColor(Color.parseColor("#999999"));
            view.setBackgroundDrawable(normalDk);

            emojiIndicatorLayout.addView(view);
        }
        emojiLayout.addView(emojiIndicatorLayout);
    }

    private void initListener() {
        chatListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the message list hides both the keyboard and the emoji panel. Returning
                // false lets the list still scroll on the same gesture.
                imm.hideSoftInputFromWindow(inputEt.getWindowToken(), 0);
                emojiLayout.setVisibility(GONE);
                return false;
            }
        });
        inputEt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The panel is hidden 130 ms later, not at once. Returning false lets the EditText
                // still take focus and open the keyboard.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emojiLayout.setVisibility(GONE);
                    }
                }, 130);
                return false;
            }
        });
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only while the input holds at least one character, so
                // an empty message cannot be sent by tap.
                sendTv.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEt.getText().toString();
                // Over 2000 characters the text is kept in the box and only a toast is shown.
                // Otherwise the box is cleared before sending, so the TextWatcher disables the
                // send button again.
                if (content.length() > 2000) {
                    toast("字数超出限制");
                } else {
                    inputEt.setText("");
                    sendText(content);
                }
            }
        });

        emotBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiLayout.getVisibility() == VISIBLE) {
                    //若表情栏开，收起表情栏
                    emojiLayout.setVisibility(GONE);
                    LogUtil.d("隐藏表情栏");
                } else {
                    //若表情栏关，展示表情栏
                    LogUtil.d("展示表情栏");
                    // The keyboard is hidden first and the panel is shown 65 ms later. After
                    // another 50 ms the list is scrolled to the bottom, once the panel has taken
                    // its space.
                    imm.hideSoftInputFromWindow(inputEt.getWindowToken(), 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiLayout.setVisibility(VISIBLE);
                            emojiLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    chatListView.setSelection(chatBeanList.size());
                                }
                            }, 50);
                        }
                    }, 65);
                }
            }
        });

        /*
         * 发送选中图片
         */
        selectImageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the write-storage permission before opening the picker. Without it the
                // user is only told to enable it in system settings.
                int externalStoragePermission = ContextCompat.checkSelfPermission(ChatView.this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Any value other than PERMISSION_DENIED counts as granted.
                boolean externalReadStoragePermission = externalStoragePermission != PackageManager.PERMISSION_DENIED;//Đọc và viết quyền
                if (externalReadStoragePermission) {
                    Intent intent = new Intent();
                    // The picker is limited to one image, and its confirm button is labelled for
                    // sending.
                    intent.putExtra("maxImageCount", 1);
                    intent.putExtra("certainButtonText", "发送");
                    // The context must be an Activity for the cast below. The chosen image comes
                    // back through that Activity's onActivityResult with request code 0.
                    intent.setClass(getContext(), IPActivity.class);
                    ((Activity) getContext()).startActivityForResult(intent, 0);
                } else {
                    ToastUtils.show(getContext(), "请在系统设置中打开 存储空间 权限哦~");
                }
            }
        });
    }

    private void printAllMsg() {
        LogUtil.d("socket print all msg in chatBeanList");
        for (ChatBean bean : chatBeanList) {
            LogUtil.d("socket bean = " + bean.toString());
        }
    }

    private void initPresenter() {
        presenter = new ChatPresenter(this, roomId, targetAccount, myAccount);
        LogUtil.d("socket init presenter = " + presenter);
        LogUtil.d("socket chekMemoryAddress view = " + this.toString());
        LogUtil.d("socket chekMemoryAddress presenter = " + presenter.toString());
    }

    public void sendText(String content) {
        // Builds an outgoing text bean (content type 0) stamped with the current time. It gets a
        // key and appears in the list before the presenter sends it, so the presenter can report
        // its state by that key.
        ChatBean bean = new ChatBean(0, content, -1, System.currentTimeMillis(), 0, "right");
        setKey(bean);
        LogUtil.d("test-sendError  send ChatBean = " + bean);
        LogUtil.d("maxKey = " + presenter.getMaxKey() + ", key = " + bean.getKey());
        updateMessage(bean);
        presenter.sendText(bean);
    }

    public void sendImage(String filePath) {
        // A null or empty path is ignored without any message.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded and no bitmap is allocated. If the file cannot be
        // decoded, BitmapFactory leaves outWidth and outHeight at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        ChatBean bean = new ChatBean(0, filePath, -1, System.currentTimeMillis(), 1, "right", width, height);
        setKey(bean);
        updateMessage(bean);
        // The bean has just been appended, so size() - 1 is its index in the list.
        presenter.sendImage(bean, chatBeanList.size() - 1);
    }

    /**
     * 发送消息 更新消息
     */
    private void updateMessage(ChatBean msg) {
        chatBeanList.add(msg);
        chatAdapter.notifyDataSetChanged();
        // The adapter is set again after the notify. Then selecting getCount() moves the list to
        // its last row so the new message is shown.
        chatListView.setAdapter(chatAdapter);
        chatListView.setSelection(chatListView.getCount());
    }

    public void onLoadedHistory(List<ChatBean> historyList) {
        // History is older than anything shown, so it is inserted at index 0 and existing messages
        // shift down.
        chatBeanList.addAll(0, historyList);
        for (int i = 0; i < chatBeanList.size(); i++) {
            LogUtil.d("history :: index(" + i + ")  " + String.valueOf(chatBeanList.get(i)));
        }
        chatAdapter.notifyDataSetChanged();
        //从之前刷新到最新的位置
        chatListView.setSelection(historyList.size());
        refreshLayout.setRefreshing(false);
    }

    public void onLoadedHistoryFailed(int code, String msg) {
        LogUtil.d(msg);
    }

    /**
     * 键盘状态改变
     *
     * @param height    屏幕高度
     * @param offsetTop 键盘弹出高度
     */
    public void onSoftInputChanged(int height, int offsetTop) {
        //当键盘弹出时,滚动到最底部
        if (offsetTop * 2 > height) {
            chatListView.setSelection(chatBeanList.size());
        }
    }

    public void updateMsgState(int key, long millis, int sendState, String msgId) {
        LogUtil.d("socket update Msg state! key = " + key + ", to be state = " + sendState);
        LogUtil.d("socket update msg state :: chatbeanList = " + chatBeanList.hashCode());
        LogUtil.d("socket update msg state :: this.chatbeanList = " + chatBeanList.hashCode());
        int position = 0;
        ChatBean bean = null;
        // Linear search for the first bean with this key. If none matches, for example after a
        // resend removed it, the call returns without effect.
        for (int i = 0; i < chatBeanList.size(); i++) {
            if (chatBeanList.get(i).getKey() == key) {
                bean = chatBeanList.get(i);
                position = i;
                break;
            }
        }
        if (bean == null) {     //没找到chatbean
            return;
        }
        LogUtil.d("socket update msg state :: find msg ! chatbean = " + bean.toString());
        // A non-empty msgId is stored on the bean with setNotice. A null or empty one leaves the
        // bean's existing value.
        if (!TextUtils.isEmpty(msgId)) {
            bean.setNotice(msgId);
        }
        bean.setState(sendState);
        int firstVisible = chatListView.getFirstVisiblePosition();
        int lastVisible = chatListView.getLastVisiblePosition();
        if (position >= firstVisible && position <= lastVisible) {
            LogUtil.d("socket update msg state :: chatbean is visible now, update in view");
            LogUtil.d("socket update msg state :: position = " + position);
            LogUtil.d("socket update msg state :: chatlistview size = " + chatListView.getChildCount());
            // Child views exist only for visible rows, so the row index is offset by the first
            // visible position. Position 12 with firstVisible 9 is child 3. Off-screen rows pick
            // up the new state from the bean when they are bound again.
            View childViewAt = chatListView.getChildAt(position - firstVisible);
            if (childViewAt != null) {
                ChatAdapter.ChatViewHolder holder = (ChatAdapter.ChatViewHolder) childViewAt.getTag();
                chatAdapter.setIconState(position, holder, sendState, msgId);
            }
        } else {
            LogUtil.d("socket update msg state :: chatbean is not! visible now, update by notify");
        }
        // If the user was already at the last row, the list smooth-scrolls so the bottom stays in
        // view after the row changes.
        if (lastVisible == chatBeanList.size() - 1) {
            chatListView.smoothScrollToPosition(chatBeanList.size() - 1);
        }
    }

    public void updateMsgState(String key, long millis, int sendState) {
        // Integer.valueOf throws NumberFormatException for a key that is not a decimal integer.
        int keyInt = Integer.valueOf(key);
        updateMsgState(keyInt, millis, sendState);
    }

    public void updateMsgState(int key, long millis, int sendState) {
        updateMsgState(key, millis, sendState, null);
    }

    public void updateMsgState(String key, long millis, int sendState, String msgId) {
        int keyInt = Integer.valueOf(key);
        updateMsgState(keyInt, millis, sendState, msgId);
    }

    /**
     * Advances the key counter without assigning it, so the next setKey starts one higher.
     */
    public void updateKey() {
        keyBase++;
    }

    public void toast(String msg) {
        // The application context is used so the toast does not depend on the hosting Activity.
        ToastUtils.show(getContext().getApplicationContext(), msg);
    }

    /**
     * Synchronized on this view so a key cannot be read twice before it is incremented, keeping
     * keys unique.
     */
    private synchronized void setKey(ChatBean bean) {
        bean.setKey(keyBase);
        keyBase++;
    }

    public void onDestroy() {
        // Hands shutdown to the presenter. The view itself holds nothing else that needs releasing
        // here.
        presenter.onDestroy();
        LogUtil.d("destroy !!!!");
    }


}
