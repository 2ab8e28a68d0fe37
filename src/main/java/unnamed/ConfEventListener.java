package unnamed;

import java.util.List;

/** Told by ConfManager about the conferences it keeps and the commands sent on them. */
public interface ConfEventListener {
    void onConfListChanged(List<ConfData> list);

    /** The conference's data changed. */
    void onConfRefresh(ConfData conf);

    void onConfClosed(String confId);

    void onConfStopped(String confId);

    /** A command or member event on the conference, with the members it concerns (may be null). */
    void onMemberEvent(String confId, String event, List<ConfMember> list);

    void onConfEvent(String confId, String event);
}
