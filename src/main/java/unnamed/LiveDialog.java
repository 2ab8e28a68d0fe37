/*
 * The constructor builds one row per action in a vertical layout. A tap on a row dismisses the
 * dialog and then calls whichever listener is set at that moment. show decides, each time it runs,
 * whether rename and delete appear. Delete opens a LiveDeleteDialog naming the live, and only its
 * confirmation reaches deleteOwnLive. Each listener must be set before its row is tapped, since
 * the actions call it directly.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The actions on a live: rename and delete (own lives only), the group's live list, share. Each
 * action goes to its listener; delete asks for confirmation first.
 */
public class LiveDialog extends Dialog {
    public interface ChangeNameListener {
        void changeName(LiveInfo live);
    }

    public interface LiveListListener {
        void openLiveList(String groupId);
    }

    public interface OwnLiveListener {
        boolean isOwnLive(LiveInfo live);

        void deleteOwnLive(LiveInfo live);
    }

    public interface LaunchListener {
        void openShare(LiveInfo live);
    }

    public LiveInfo liveInfo;
    public ChangeNameListener changeNameListener;
    public LiveListListener liveListListener;
    public OwnLiveListener ownLiveListener;
    public LaunchListener launchListener;
    public LinearLayout actions;
    public TextView renameView, listView, deleteView, shareView;

    public LiveDialog(Context context, LiveInfo live) {
        super(context);
        this.liveInfo = live;
        actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.VERTICAL);
        // The lambdas read the liveInfo field when tapped, so a setLiveInfo after construction
        // changes the live that every action targets.
        renameView = addAction(R.string.app_live_rename, () -> changeNameListener.changeName(liveInfo));
        listView = addAction(R.string.app_live_list, () -> liveListListener.openLiveList(liveInfo.groupId));
        deleteView = addAction(R.string.delete, () -> {
            LiveDeleteDialog confirm = new LiveDeleteDialog(getContext(), liveInfo.name);
            // Reads liveInfo when the user confirms, not when the confirm dialog opens.
            confirm.setConfirmListener(() -> ownLiveListener.deleteOwnLive(liveInfo));
            confirm.show();
        });
        shareView = addAction(R.string.app_live_share, () -> launchListener.openShare(liveInfo));
        setContentView(actions);
    }

    private TextView addAction(int text, Runnable action) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(40, 30, 40, 30);
        view.setOnClickListener(v -> {
            // Dismissing first closes this dialog before any confirm dialog or screen the action
            // opens.
            dismiss();
            action.run();
        });
        actions.addView(view);
        return view;
    }

    public void setLiveInfo(LiveInfo live) {
        this.liveInfo = live;
    }

    public void setChangeNameListener(ChangeNameListener listener) {
        changeNameListener = listener;
    }

    public void setLiveListListener(LiveListListener listener) {
        liveListListener = listener;
    }

    public void setOwnLiveListener(OwnLiveListener listener) {
        ownLiveListener = listener;
    }

    public void setLaunchListener(LaunchListener listener) {
        launchListener = listener;
    }

    /** Rename and delete only for the user's own live. */
    @Override
    public void show() {
        // With no OwnLiveListener the live counts as not the user's own, so both rows are hidden.
        boolean own = ownLiveListener != null && ownLiveListener.isOwnLive(liveInfo);
        renameView.setVisibility(own ? TextView.VISIBLE : TextView.GONE);
        deleteView.setVisibility(own ? TextView.VISIBLE : TextView.GONE);
        super.show();
    }
}
