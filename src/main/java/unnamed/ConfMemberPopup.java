/*
 * Shows a full-screen popup that lists a conference's members on three pages: joined, not joined
 * and raised hands. Member-change events from the application listener are queued in
 * pendingMembers. A background thread batches them by change type and posts add, update or remove
 * messages to uiHandler, so event-driven list edits run only in the handler. Other events post
 * refresh, mic-reset and mute-status messages directly. Events are ignored until setConference
 * assigns conference, and refresh needs conference set because it reads the member counts; release
 * unregisters the listener and stops the worker thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.ViewPageAdapter;
import com.ralreno.oncon.app.conf.ConfMemInListAdapter2;
import com.ralreno.oncon.app.conf.ConfMemListAdapterBase2;
import com.ralreno.oncon.app.conf.ConfMemListView2;
import com.ralreno.oncon.app.conf.ConfMemNotInListAdapter2;
import com.ralreno.oncon.app.conf.ConfMemRaiseHandListAdapter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class ConfMemberPopup extends PopupWindow
{
    /**
     * Selects which list loadList works on: in is the joined page, notin the not-joined page.
     */
    public enum ListKind {in, notin}

    /**
     * For the joined list, init rebuilds it from the members already held in conference without a
     * query. first resets paging and replaces the list with a queried first page. next queries the
     * following page and appends it.
     */
    public enum LoadType {first, next, init}

//    入会列表状态
    public MemberListState inListState;

//    未入会状态
    public MemberListState notInListState;

//    会议信息
    public ConfData conference;

    /**
     * The Activity passed to the constructor; the constructor casts it back to Activity to get its
     * layout inflater.
     */
    public Context itsContext;

    public View contentView;

    public TabPageIndicator tabIndicator;

    public TitleView titleView;

    public ViewPager viewPager;

    /**
     * Tapping it opens the controller's lock menu; lockText and lockIcon show whether host join is
     * disabled, as set by updateLockState.
     */
    public View lockView;

    public TextView lockText;

    public ImageView lockIcon;

    public View shareView;

    public View addView;

    /**
     * Visibility and text of both bottom buttons are set only by updateBottomButtons; their click
     * handlers act only on page 0.
     */
    public TextView bottomLeftButton;

    public TextView bottomRightButton;

//    页面
    public List<View> pageViews;

//    会议操作委托
    public ConferenceController controller;

    /**
     * Page views for the joined and not-joined lists, created anew on each setConference call.
     */
    public ConfMemListView2 inListView;
    public ConfMemListView2 notInListView;

    /**
     * The adapters' backing lists from getData are the live member lists that addMembers,
     * removeMembers, updateMembers and updateMuteStatus edit in place before notifying the
     * adapters.
     */
    public ConfMemListAdapterBase2<ConfMember, ?> inAdapter;
    public ConfMemListAdapterBase2<ConfMember, ?> notInAdapter;

    /**
     * Registered under the conference-live key in the constructor and removed in release. The
     * callbacks do no view work themselves; they only enqueue members or post messages to
     * uiHandler.
     */
    public ConfEventListener eventListener = new ConfEventListener() {
        @Override
        public void onConfListChanged(List<ConfData> list) {

        }

        @Override
        public void onConfRefresh(ConfData conf) {
            // Refreshes only when conf has the same non-empty confId as the conference being
            // shown.
            if(isSameConference(conf, conference)){
                uiHandler.sendEmptyMessage(REFRESH);
            }
        }

        @Override
        public void onConfClosed(String confId) {

        }

        @Override
        public void onConfStopped(String confId) {

        }

        public void onMemberEvent(final String confId, final String event, final List<ConfMember> list)
        {
            // Events for other conferences, or events arriving before setConference, are dropped
            // here.
            if(isSameConferenceId(confId, conference)){
                // The three member-change events all feed the same queue; the worker thread sorts
                // the members by each member's changeType, not by the event name.
                if ("changeMem".equals(event)) {
                    if (list != null && list.size() > 0) {
                        pendingMembers.addAll(list);
                    }
                } else if ("leaveMem".equals(event)) {
                    if (list != null && list.size() > 0) {
                        pendingMembers.addAll(list);
                    }
                } else if ("addMem".equals(event) || "inviteMem".equals(event)) {
                    if (list != null && list.size() > 0) {
                        pendingMembers.addAll(list);
                    }
                }
                else if("openMicMe".equalsIgnoreCase(event)){
                    // RELOAD_IN_LIST is handled by resetNotInMicStates, which marks the current
                    // user's joined entry muted; the handler does not read the list sent here.
                    uiHandler.obtainMessage(RELOAD_IN_LIST, list).sendToTarget();
                }
                else if("agreedOpenMic".equalsIgnoreCase(event)){
                    uiHandler.obtainMessage(RELOAD_NOT_IN_LIST, list).sendToTarget();
                }
                else if("closedMicAll".equalsIgnoreCase(event)){
                    // closedMicAll and openedMicAll both end in updateMuteStatus with the event's
                    // list; the handler treats the two message codes the same way.
                    uiHandler.obtainMessage(UPDATE_MUTE_STATUS_ASYNC, list).sendToTarget();
                }
                else if("openedMicAll".equalsIgnoreCase(event)){
                    uiHandler.obtainMessage(UPDATE_MUTE_STATUS_SYNC, list).sendToTarget();
                }
                else if("changeMuteMode".equalsIgnoreCase(event)){
                    // changeMuteMode sends no member list to updateMuteStatus, so only the
                    // conference-wide muteMode rule is applied.
                    uiHandler.obtainMessage(UPDATE_MUTE_STATUS_SYNC_UNKNONW, list).sendToTarget();
                }
            }
        }

        @Override
        public void onConfEvent(String confId, String event) {

        }
    };

    /**
     * Message codes for uiHandler; each code has exactly one branch in handleMessage.
     */
    private static final int REFRESH = 1001;
    private static final int UPDATE_MEMBERS = 1002;
    private static final int REMOVE_MEMBERS = 1003;
    private static final int ADD_MEMBERS = 1004;
    private static final int RELOAD_IN_LIST = 1005;
    private static final int RELOAD_NOT_IN_LIST = 1006;
    private static final int UPDATE_MUTE_STATUS_SYNC = 1007;
    private static final int UPDATE_MUTE_STATUS_ASYNC = 1008;
    private static final int UPDATE_MUTE_STATUS_SYNC_UNKNONW = 1009;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the popup, and the list and view updates it runs happen on that thread.
     */
    public Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH:
                    refreshViews();
                    break;
                case UPDATE_MEMBERS:
                    // msg.obj is the list built by the worker thread or passed on by the listener;
                    // the cast is unchecked.
                    updateMembers((List<ConfMember>)msg.obj);
                    break;
                case ADD_MEMBERS:
                    addMembers((List<ConfMember>)msg.obj);
                    break;
                case REMOVE_MEMBERS:
                    removeMembers((List<ConfMember>)msg.obj);
                    break;
                case RELOAD_IN_LIST:
                    resetNotInMicStates();
                    break;
                case RELOAD_NOT_IN_LIST:
                    resetInMicStates();
                    break;
                case UPDATE_MUTE_STATUS_SYNC:
                case UPDATE_MUTE_STATUS_ASYNC:
                    updateMuteStatus((List<ConfMember>)msg.obj);
                    break;
                case UPDATE_MUTE_STATUS_SYNC_UNKNONW:
                    updateMuteStatus(null);
                    break;
            }
        }
    };

    /**
     * Only page 0 shows bottom buttons, not the not-joined or raise-hand pages. On page 0 a
     * co-host gets mute-all and unmute-all. Otherwise the right button offers regaining host only
     * when canRegainHost is set.
     */
    public final void updateBottomButtons() {
        int index = viewPager.getCurrentItem();

        // Page 0 is the joined list, the first view added to pageViews.
        if (index == 0) {
            if (canMuteAll) {
                bottomLeftButton.setVisibility(View.VISIBLE);
                bottomLeftButton.setText(R.string.app_conf_mute_all);

                bottomRightButton.setVisibility(View.VISIBLE);
                bottomRightButton.setText(R.string.app_conf_unmute_all);
            } else {
                if(canRegainHost) {
                    bottomRightButton.setVisibility(View.VISIBLE);
                    bottomRightButton.setText(R.string.app_conf_regain_host);
                }
                else{
                    bottomRightButton.setVisibility(View.GONE);
                }

                bottomLeftButton.setVisibility(View.GONE);
            }
        }
        else {
            bottomLeftButton.setVisibility(View.GONE);
            bottomRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Titles the tabs from tabTitles. The first two tabs get the conference's onlineCount or
     * offlineCount in parentheses when it is positive, so an online count of 5 turns the joined
     * title into that title followed by "(5)". The raise-hand tab never gets a count. The counts
     * come from conference, not from the list sizes, and they are re-read on each
     * tabIndicator.notifyDataSetChanged.
     */
    public class ConfPagerAdapter extends ViewPageAdapter {

        public ConfPagerAdapter(List<View> pages) {
            super(pages);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = tabTitles[position];
            int count = 0;
            if (position == 0) {
                count = conference.onlineCount;
            } else if(position == 1) {
                count = conference.offlineCount;
            }

            if (count > 0) {
                title += "(" + count + ")";
            }

            return title;
        }
    }

    /**
     * Recomputed from the controller in refresh and refreshViews, and read by updateBottomButtons
     * and the two bottom-button click handlers.
     */
    public boolean canMuteAll = false;
    public boolean canRegainHost = false;

    // 会议成员事件队列
    public LinkedBlockingQueue<ConfMember> pendingMembers = new LinkedBlockingQueue<>();
    /**
     * Set by release before it interrupts eventThread, so the interrupt raised in take ends the
     * loop instead of being logged.
     */
    public boolean released = false;
    /**
     * Worker that batches queued member changes. It blocks for one member, drains the rest of the
     * queue, splits the batch by changeType and posts at most three messages. Any exception thrown
     * before release is logged, and the loop goes on waiting.
     */
    public Thread eventThread = new Thread(() -> {
        while (true) {
            try {
                ConfMember next = pendingMembers.take();

                List<ConfMember> next100 = new ArrayList<>();
                // drainTo takes everything queued at this moment, so a burst of events becomes one
                // batch. For example, three members queued together give one take plus two
                // drained, and at most one ADD, one UPDATE and one REMOVE message. next is added
                // last, after the drained members.
                pendingMembers.drainTo(next100);
                next100.add(next);

                List<ConfMember> toReload = new ArrayList<>();
                List<ConfMember> toUpdate = new ArrayList<>();
                List<ConfMember> toExitConf = new ArrayList<>();
                // Members whose changeType is not add, change or leave are skipped.
                for(ConfMember member : next100){
                    if(ConfMember.MemberChange.add == member.changeType){
                        toReload.add(member);
                    }

                    else if(ConfMember.MemberChange.change== member.changeType){
                        toUpdate.add(member);
                    }

                    else if(ConfMember.MemberChange.leave== member.changeType){
                        toExitConf.add(member);
                    }
                }

                // Adds are posted before updates and removals, and the handler processes its
                // messages in posting order, so within one batch it applies them in that order.
                if(toReload.size() > 0){
                    uiHandler.obtainMessage(ADD_MEMBERS, toReload).sendToTarget();
                }

                if(toUpdate.size() > 0){
                    uiHandler.obtainMessage(UPDATE_MEMBERS, toUpdate).sendToTarget();
                }

                if(toExitConf.size() > 0){
                    uiHandler.obtainMessage(REMOVE_MEMBERS, toExitConf).sendToTarget();
                }
            } catch (Exception ex) {
                // take throws when release interrupts the thread; with released set the thread
                // returns, otherwise the error is logged and the loop takes again.
                if (released) {
                    return;
                } else {
                    Log.e(ex);
                }
            }
        }
    });

    /**
     * Strings are read from the application's resources when the popup is created; their order
     * matches pageViews: joined, not joined, raised hands.
     */
    public String[] tabTitles = new String[]{
            MyApplication.getInstance().getResources().getString(R.string.app_conf_in),
            MyApplication.getInstance().getResources().getString(R.string.app_conf_not_in),
            MyApplication.getInstance().getResources().getString(R.string.app_conf_raise_hand),
    };

    /**
     * Runs on REFRESH. It redraws both lists and the tab counts, adds any new raised hands, and
     * recomputes the host rights for the bound phone number. The rights must be set before
     * updateBottomButtons reads them, then the lock display is updated.
     */
    public void refreshViews() {
        inAdapter.notifyDataSetChanged();
        notInAdapter.notifyDataSetChanged();
        tabIndicator.notifyDataSetChanged();
        updateRaiseHands();

        canMuteAll = controller.isHost(AccountData.getInstance().getBindphonenumber());
        canRegainHost = controller.isFirstHost(AccountData.getInstance().getBindphonenumber());

        updateBottomButtons();

        updateLockState();
    }


    /**
     * 构造函数
     */
    public ConfMemberPopup(Activity context) {
        // Inflates the layout and sets the popup to fill the screen and take focus, so the back
        // key and clicks reach contentView. It wires the controls to a new ConferenceController,
        // registers eventListener and starts eventThread. The lists and pages are not built until
        // setConference.
        super(context);
        itsContext = context;

//        加载布局文件
        contentView = ((Activity) itsContext).getLayoutInflater().inflate(R.layout.app_conf_mem_popwindow, null);

        contentView.findViewById(R.id.fake_status_bar).setVisibility(View.GONE);
        contentView.findViewById(R.id.common_title_RL).getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.title_bar_height_no_statusbar);

        titleView = (TitleView) contentView.findViewById(R.id.title);
        titleView.setBG(R.color.transparent);
        titleView.setTvCenterTextColor(Color.WHITE);

//        tabs and pages
        tabIndicator = (TabPageIndicator) contentView.findViewById(R.id.indicator);
        viewPager = (ViewPager) contentView.findViewById(R.id.pager);

        lockView = (View) contentView.findViewById(R.id.lock);
        lockText = contentView.findViewById(R.id.lock_tv);
        lockIcon = (ImageView) contentView.findViewById(R.id.lock_iv);

        shareView = (View) contentView.findViewById(R.id.share);
        addView =  contentView.findViewById(R.id.add);

        bottomLeftButton = (TextView) contentView.findViewById(R.id.bottom_btn_left);
        bottomRightButton = (TextView) contentView.findViewById(R.id.bottom_btn_right);

        this.setContentView(contentView);
//      防止虚拟软键盘被弹出菜单遮住
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
//        设置ConfMemberPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
//        设置ConfMemberPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
//        设置ConfMemberPopupWindow弹出窗体可点击
        this.setFocusable(true);
//        设置view获得焦点，否则无法点击
        contentView.setFocusable(true);
//        设置view可触控
        contentView.setFocusableInTouchMode(true);
//        设置ConfMemberPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
//        设置ConfMemberPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(null);
//      设置界面监听
        contentView.setOnKeyListener(new View.OnKeyListener() {
            // Back dismisses the popup but returns false, so the key event is not consumed.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ConfMemberPopup.this.dismiss();
                }
                return false;
            }
        });

//        设置返回键监听
        contentView.findViewById(R.id.common_title_TV_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfMemberPopup.this.dismiss();
            }
        });

//        会议操作对象
        controller = new ConferenceController(context);

        // These handlers read the controller field when clicked, so a controller passed later to
        // setController is the one used.
        lockView.setOnClickListener(v -> controller.showLockMenu());
        shareView.setOnClickListener(v -> controller.shareConfInvite());
        addView.setOnClickListener(v -> controller.showInviteMenu());

//        按钮状态跟踪
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBottomButtons();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Acts only on page 0, and only when the user has mute-all rights.
        bottomLeftButton.setOnClickListener(v -> {
            int index = viewPager.getCurrentItem();
            if (index == 0) {
                if (canMuteAll) {
                    controller.showMuteAllMenu();
                }
            } else if (index == 1) {
            }
        });

        // Follows updateBottomButtons: on page 0 a host gets the cancel-mute menu; otherwise, when
        // canRegainHost is set, the controller switches host back to the current user.
        bottomRightButton.setOnClickListener(v -> {
            int index = viewPager.getCurrentItem();
            if (index == 0) {
                if (canMuteAll) {
                    controller.showCancelMuteMenu();
                } else if(canRegainHost) {
                    controller.switchHostToSelf();
                }
            } else if (index == 1) {
            }
        });

        // Must be balanced by release, which removes this listener under the same key.
        MyApplication.getInstance().addListener("LISTENER_IM_CONF_LIVE", eventListener);

        // The worker starts at once and blocks on the empty queue until member events arrive.
        eventThread.start();
    }

    /**
     * Stops event delivery and the worker thread. released is set before the interrupt so that the
     * worker exits without logging.
     */
    public void release(){
        MyApplication.getInstance().removeListener("LISTENER_IM_CONF_LIVE", eventListener);
        released = true;
        if(eventThread != null && !eventThread.isInterrupted()) {
            try {
                eventThread.interrupt();
            } catch (Throwable ex) {
                Log.e(ex);
            }
        }
    }

    /**
     * Loads data on demand. When the joined list is empty it first fills the list from the members
     * in conference with init. It then queries the first page if that gave fewer than onlineCount
     * and fewer than 100 entries. For example, onlineCount 30 with 12 local members triggers a
     * query, while 150 local members do not. The not-joined list is queried whenever it holds
     * fewer than offlineCount and fewer than 100 entries.
     */
    public void refresh(){
        int inCount = (inAdapter != null && inAdapter.getData() != null) ? inAdapter.getData().size() : 0;
        if(inCount == 0) {
            loadList(ListKind.in, LoadType.init);

            // init fills the adapter synchronously, so the count can be read again right away.
            inCount = (inAdapter != null && inAdapter.getData() != null) ? inAdapter.getData().size() : 0;
            if(inCount < conference.onlineCount && inCount < 100) {
                loadList(ListKind.in, LoadType.first);
            }
        }

        int notInCount = (notInAdapter != null && notInAdapter.getData() != null) ? notInAdapter.getData().size() : 0;
        if(notInCount < conference.offlineCount && notInCount < 100) {
            loadList(ListKind.notin, LoadType.first);
        }

//      更新按钮状态
        canMuteAll = controller.isHost(AccountData.getInstance().getBindphonenumber());
        canRegainHost = controller.isFirstHost(AccountData.getInstance().getBindphonenumber());

        updateBottomButtons();
    }

    /**
     * Reads isHostJoinDisabled on conference, so conference must be set; setConference and
     * refreshViews call this.
     */
    public final void updateLockState()
    {
        boolean locked = conference.isHostJoinDisabled();
        lockText.setText( locked ? R.string.app_conf_locked : R.string.app_conf_unlocked );
        lockIcon.setImageResource(locked ? R.drawable.app_conf_lock : R.drawable.app_conf_unlock);
    }

    /**
     * Replaces the controller created in the constructor. The adapters and the raise-hand adapter
     * receive the controller when setConference builds them, so call this first for them to use
     * it.
     */
    public void setController(ConferenceController controller) {
        this.controller = controller;
    }

    /**
     * Builds everything that depends on the conference: title, lock state, both member lists with
     * their adapters, paging and click handlers, the raise-hand page, and the pager with its tabs.
     * Each call creates new views, list states and adapters, so earlier list contents and raised
     * hands are discarded.
     */
    public void setConference(ConfData conference){
        this.conference = conference;

        // Shows a resource label followed by confPass passed through ConferenceUtils.splitAndJoin,
        // or an empty title when confPass is empty.
        titleView.setTitle(TextUtils.isEmpty(conference.confPass) ? "" :
                itsContext.getString(R.string.app_conf_no) + ": " + ConferenceUtils.splitAndJoin(conference.confPass));

        updateLockState();

        pageViews = new ArrayList<View>();
        inListView = new ConfMemListView2(itsContext);
        notInListView = new ConfMemListView2(itsContext);

        inListState = new MemberListState();
        inAdapter = new ConfMemInListAdapter2(R.layout.app_conf_mem_item_in);
        inAdapter.setLoadMoreView(new LoadMoreFooter());
        inAdapter.setRole(controller);
        // Scrolling to the end of the joined list loads the next page; the pull-to-refresh set
        // below reloads from the first page.
        inAdapter.setOnLoadMoreListener(()->loadList(ListKind.in, LoadType.next));
        // The mute icon toggles the member's mute through the controller. The more icon opens the
        // member menu, whose callback redraws the whole list after a successful takebackhost, and
        // only the tapped row after raisehand, handdown or rename.
        inAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int childId = view.getId();
            ConfMember member = (ConfMember) adapter.getItem(position);
            if (childId == R.id.mute) {
                controller.toggleMute(member);
            } else if (childId == R.id.more) {
                controller.showMemberMenu(member, (act, ok) -> {
                    if (ok) {
                        if("takebackhost".equals(act)){
                            inAdapter.notifyDataSetChanged();
                        } else if ("raisehand".equals(act) || "handdown".equals(act) || "rename".equals(act)) {
                            inAdapter.notifyItemChanged(position);
                        }
                    }
                });
            }
        });
        inListView.setAdapter(inAdapter);
        inListView.setOnRefreshListener(()->loadList(ListKind.in, LoadType.first));

        notInListState = new MemberListState();
        notInAdapter = new ConfMemNotInListAdapter2(R.layout.app_conf_mem_item_not_in);
        notInAdapter.setLoadMoreView(new LoadMoreFooter());
        notInAdapter.setRole(controller);
        notInAdapter.setOnLoadMoreListener(()->loadList(ListKind.notin, LoadType.next));
        // The call icon calls the member. Removing a member from the more menu marks it as leave
        // and queues it, so the worker thread removes it through the same REMOVE_MEMBERS path as
        // server events.
        notInAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int childId = view.getId();
            ConfMember member = (ConfMember) adapter.getItem(position);
            if (childId == R.id.call) {
                controller.callMember(member);
            } else if (childId == R.id.more) {
                controller.showAbsentMemberMenu(member, (act, ok) -> {
                    if (ok) {
                        if("remove".equals(act)){
                            member.changeType = ConfMember.MemberChange.leave;
                            pendingMembers.add(member);
                        }
                    }
                });
            }
        });
        notInListView.setAdapter(notInAdapter);
        notInListView.setOnRefreshListener(()->loadList(ListKind.notin, LoadType.first));

        pageViews.add(inListView);
        pageViews.add(notInListView);

        // The raise-hand page uses a plain RecyclerView over raiseHandMembers, a list that
        // updateRaiseHands adds to and the adapter shows.
        raiseHandMembers = new ArrayList<>();
        raiseHandListView = new RecyclerView(itsContext);
        raiseHandListView.setLayoutManager(new LinearLayoutManager(itsContext));
        raiseHandAdapter = new ConfMemRaiseHandListAdapter(itsContext, controller, conference, raiseHandMembers);
        raiseHandListView.setAdapter(raiseHandAdapter);
        pageViews.add(raiseHandListView);
        updateRaiseHands();

        pagerAdapter = new ConfPagerAdapter(pageViews);

        // With three pages, a limit of 2 keeps every page attached, so the off-screen lists keep
        // their state while the user switches pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
    }

    public ConfPagerAdapter pagerAdapter;

    public List<ConfMember> raiseHandMembers;
    public RecyclerView raiseHandListView;
    public ConfMemRaiseHandListAdapter raiseHandAdapter;

    /** The raise-hand page: a member whose hand goes up joins it and stays, answered, until the page is rebuilt. */
    public void updateRaiseHands() {
        // Iterates conference.copyMembers(); the contains check, which uses ConfMember's equals,
        // keeps a member from being listed twice.
        for (ConfMember member : conference.copyMembers()) {
            if (member.isRaiseHand() && !raiseHandMembers.contains(member)) {
                raiseHandMembers.add(member);
            }
        }
        raiseHandAdapter.notifyChanged();
    }

    /**
     * 有人加入时被调用
     */
    public final synchronized void addMembers(final List<ConfMember> addMembers) {

        // A member that matches no entry by mobile in either list is appended to the not-joined
        // list. A member already listed is left as it is, not updated. If an update event later
        // reports an appended member online, updateMembers moves it to the joined list. Afterwards
        // both lists and tabs are redrawn, and load-more is checked again against the conference
        // counts.
        List<ConfMember> inList = inAdapter.getData();
        List<ConfMember> notInList = notInAdapter.getData();
        for (int i = 0; i < addMembers.size(); i++) {
            ConfMember member = addMembers.get(i);
            ConfMember tmpMember = null;
            for(ConfMember confMember : inList){
                if (member.mobile.equals(confMember.mobile)) {
                    tmpMember = confMember;
                    break;
                }
            }

            if(tmpMember == null){
                for(ConfMember confMember : notInList){
                    if (member.mobile.equals(confMember.mobile)) {
                        tmpMember = confMember;
                        break;
                    }
                }
            }

            if(tmpMember == null){
                notInAdapter.getData().add(member);
            }
        }

        inAdapter.notifyDataSetChanged();
        notInAdapter.notifyDataSetChanged();
        tabIndicator.notifyDataSetChanged();

        // Paging ends once a list holds at least the conference count; otherwise it stays
        // available.
        updateLoadMoreState(inAdapter, conference.onlineCount);
        updateLoadMoreState(notInAdapter, conference.offlineCount);
    }

    /**
     * 有人离会时被调用
     */
    public final synchronized void removeMembers(final List<ConfMember> removeMembers) {

        // Each leaving member is looked up by mobile in the not-joined list first, then in the
        // joined list. The first match is removed from that list only, and members found in
        // neither list are ignored.
        List<ConfMember> inList = inAdapter.getData();
        List<ConfMember> notInList = notInAdapter.getData();

        for (int i = 0; i < removeMembers.size(); i++) {
            ConfMember member = removeMembers.get(i);

            ConfMember tmpMember = null;

            for(ConfMember confMember : notInList){
                if (member.mobile.equals(confMember.mobile)) {
                    tmpMember = confMember;
                    break;
                }
            }

            if(tmpMember == null){
                for(ConfMember confMember : inList){
                    if (member.mobile.equals(confMember.mobile)) {
                        tmpMember = confMember;
                        break;
                    }
                }

                if(tmpMember != null) {
                    inAdapter.getData().remove(tmpMember);
                }
            }
            else{
                notInAdapter.getData().remove(tmpMember);
            }
        }

        inAdapter.notifyDataSetChanged();
        notInAdapter.notifyDataSetChanged();
        tabIndicator.notifyDataSetChanged();

        updateLoadMoreState(inAdapter, conference.onlineCount);
        updateLoadMoreState(notInAdapter, conference.offlineCount);
    }

    /**
     * 成员状态有变化时被调用
     */
    public final synchronized void updateMembers(final List<ConfMember> updateMembers) {

        // Each update is placed by its isOnline. An online member is moved from not-joined to
        // joined, updated in place if already joined, or appended to joined if unknown. An offline
        // member is updated in place if in not-joined, moved from joined to not-joined, or
        // appended to not-joined. For example, a not-joined member whose event says online leaves
        // that list, and the event object itself is added to joined.
        List<ConfMember> inList = inAdapter.getData();
        List<ConfMember> notInList = notInAdapter.getData();
        for (int i = 0; i < updateMembers.size(); i++) {
            ConfMember event = updateMembers.get(i);

            if(event.isOnline()){
                ConfMember tempMember = null;
                for(ConfMember confMember : notInList){
                    if (event.mobile.equals(confMember.mobile)) {
                        tempMember = confMember;
                        break;
                    }
                }

                if(tempMember != null){
                    notInList.remove(tempMember);
                    // The event object is added in place of the old entry rather than merged into
                    // it with updateFrom, unlike the in-place case below.
                    inList.add(event);
                }
                else{
                    for(ConfMember confMember : inList){
                        if (event.mobile.equals(confMember.mobile)) {
                            tempMember = confMember;
                            break;
                        }
                    }

                    if(tempMember != null){
                        tempMember.updateFrom(event);
                    }
                    else {
                        inList.add(event);
                    }
                }
            }
            else{
                ConfMember tempMember = null;
                for(ConfMember confMember : notInList){
                    if (event.mobile.equals(confMember.mobile)) {
                        tempMember = confMember;
                        break;
                    }
                }

                if(tempMember != null){
                    tempMember.updateFrom(event);
                }
                else {
                    for(ConfMember confMember : inList){
                        if (event.mobile.equals(confMember.mobile)) {
                            tempMember = confMember;
                            break;
                        }
                    }

                    if(tempMember != null){
                        inList.remove(tempMember);
                        notInList.add(event);
                    }
                    else {
                        notInList.add(event);
                    }
                }
            }
        }

        inAdapter.notifyDataSetChanged();
        notInAdapter.notifyDataSetChanged();
        tabIndicator.notifyDataSetChanged();

        updateLoadMoreState(inAdapter, conference.onlineCount);
        updateLoadMoreState(notInAdapter, conference.offlineCount);
    }

    /**
     * Marks the current user's own joined entry as muted; resetNotInMicStates does the same, and
     * the handler calls each one for one of the two mic events.
     */
    public final synchronized void resetInMicStates(){
        setItemMute(AccountData.getInstance().getBindphonenumber(), true);
    }

    public final synchronized void resetNotInMicStates()
    {
        setItemMute(AccountData.getInstance().getBindphonenumber(), true);
    }

    /**
     * First applies the conference-wide rule, then per-member changes, then redraws the joined
     * list. Errors are logged and the redraw is skipped.
     */
    public void updateMuteStatus(List<ConfMember> statusChanges){
        try {
//                根据会议全体静音状态改变成员状态
            if("2".equals(conference.muteMode) || "1".equals(conference.muteMode)) {
                for(ConfMember member: inAdapter.getData()){
                    if(!conference.isHostMobile(member.mobile)){
                        member.micState = "0";
                    }
                }
            }

            // With a null or empty list, as sent for changeMuteMode, only the rule above applies.
            // Otherwise each change sets micState on every joined entry with the same mobile.
            if(statusChanges != null && statusChanges.size() > 0){
                List<ConfMember> inList = inAdapter.getData();
                for(ConfMember member : statusChanges){
                    for(ConfMember confMember : inList){
                        if (TextUtils.equals(member.mobile, confMember.mobile)) {
                            confMember.micState = member.micState;
                        }
                    }
                }
            }

            inAdapter.notifyDataSetChanged();
        } catch (Throwable ex) {
            Log.e(ex);
        }
    }

    /**
     * Picks the list view, paging state and adapter for kind, then loads. For the joined list,
     * init copies conference.getOnlineMembers() synchronously. Every other case queries through
     * the controller, and the callback reads the page from the list state's items.
     */
    public final void loadList(final ListKind kind, final LoadType type){
        ConfMemListView2 view;
        MemberListState state;
        ConfMemListAdapterBase2 adapter;
        if(ListKind.in == kind){
            view = inListView;
            state = inListState;
            adapter = inAdapter;
        }
        else {
            view = notInListView;
            state = notInListState;
            adapter = notInAdapter;
        }

        // Load-more is disabled while a page-one load runs, so a scroll cannot start a next-page
        // load on a reset page. It is enabled again when the load ends, whether it succeeded or
        // failed.
        if(LoadType.first == type ||
          LoadType.init == type){
            view.setRefreshing(true);
            adapter.setEnableLoadMore(false);
            state.resetPage();
        }
        else if(LoadType.next == type){
            state.nextPage();
        }

        if(ListKind.in == kind){
            if(LoadType.init == type){
                adapter.setNewData(new ArrayList<>());
                adapter.addData(conference.getOnlineMembers());
                updateLoadMoreState(adapter, conference.onlineCount);
                tabIndicator.notifyDataSetChanged();
                adapter.setEnableLoadMore(true);
                view.setRefreshing(false);
            }
            else {
                // On success, a first load replaces the list with the page, and a next load
                // appends only the members not already present. On failure, only a next load
                // reports loadMoreFail; a failed first load keeps the old rows.
                controller.queryMembers(state, (data, ok) -> {
                    if (ok) {
                        int added = inListState.items.size();
                        if (LoadType.first == type) {
                            adapter.setNewData(new ArrayList<>());
                            adapter.addData(inListState.items);
                        } else if (LoadType.next == type) {
                            appendMembers(adapter, inListState.items);
                        }

                        updateLoadMoreState(adapter, conference.onlineCount);
                        tabIndicator.notifyDataSetChanged();
                    } else {
                        if (LoadType.next == type) {
                            adapter.loadMoreFail();
                        }
                    }

                    adapter.setEnableLoadMore(true);
                    view.setRefreshing(false);
                });
            }
        }
        else if(ListKind.notin == kind){
            // Same handling as the joined branch, with offlineCount as the total that ends paging.
            controller.queryNotJoinedMembers(state, (data, ok)->{
                if (ok) {
                    int added = state.items.size();
                    if (LoadType.first == type) {
                        adapter.setNewData(new ArrayList<>());
                        adapter.addData(notInListState.items);
                    } else if (LoadType.next == type) {
                        appendMembers(adapter, notInListState.items);
                    }
                    updateLoadMoreState(adapter, conference.offlineCount);
                    tabIndicator.notifyDataSetChanged();
                } else {
                    if (LoadType.next == type) {
                        adapter.loadMoreFail();
                    }
                }

                adapter.setEnableLoadMore(true);
                view.setRefreshing(false);
            });
        }
    }

    /**
     * Matches on confId only; a null on either side, or an empty confId on b, never matches.
     */
    public final boolean isSameConference(ConfData a, ConfData b){
        if (a == null || b == null) return false;

        if(!TextUtils.isEmpty(b.confId) && b.confId.equals(a.confId)){
            return true;
        }

        return false;
    }

    /**
     * Works like isSameConference; a null or empty confId argument never matches.
     */
    public final boolean isSameConferenceId(String confId , ConfData b){
        if (TextUtils.isEmpty(confId) || b == null) return false;

        if(!TextUtils.isEmpty(b.confId) && b.confId.equals(confId)){
            return true;
        }

        return false;
    }

    /**
     * Skips members already present by mobile, so overlapping pages or members added by events
     * are not duplicated. Errors are logged and the list is left as it was.
     */
    public void appendMembers(ConfMemListAdapterBase2 adapter, final List<ConfMember> append){
        try {
            List<ConfMember> existingItems = adapter.getData();
            List<ConfMember> itemsToAppend = new ArrayList<>();
            // Each member is checked only against the list as it was before this call, so two
            // entries with the same mobile inside append are both added.
            for (ConfMember member : append) {
                boolean exist = false;
                for(ConfMember exists : existingItems){
                    if (member.mobile.equals(exists.mobile)) {
                        exist = true;
                        break;
                    }
                }

                if(!exist){
                    itemsToAppend.add(member);
                }
            }

            if(itemsToAppend.size() > 0){
                adapter.addData(itemsToAppend);
            }

        } catch (Throwable ex) {
            Log.e(ex);
        }
    }

    /**
     * mobile is compared against the phone number. An empty number does nothing.
     */
    public void setItemMute(String mobile, boolean isMute)
    {
        try {
            if (TextUtils.isEmpty(mobile)) return;

            List<ConfMember> inList = inAdapter.getData();
            // position counts the rows before the match; the first joined entry with this mobile
            // gets setMuted(isMute), and then that row is redrawn.
            int position = 0;
            for(ConfMember confMember : inList){
                if (TextUtils.equals(mobile, confMember.mobile)) {
                    confMember.setMuted(isMute);
                    break;
                }
                position++;
            }

            inAdapter.notifyItemChanged(position);
        } catch (Throwable ex) {
            Log.e(ex);
        }
    }

    /**
     * Compares the loaded size with the total. At or above the total, loadMoreEnd(true) stops
     * paging; below it, loadMoreComplete lets the next scroll load more. For example, 40 loaded of
     * 40 ends paging and 20 of 40 stays open. A total of 0 ends paging even for an empty list.
     */
    public final void updateLoadMoreState(ConfMemListAdapterBase2 adapter, int total){
        if(adapter == null || adapter.getData() == null){
            return;
        }

        if (adapter.getData().size() >= total) {
            adapter.loadMoreEnd(true);
        }
        else{
            adapter.loadMoreComplete();
        }
    }
}
