package unnamed;

import java.util.Comparator;

/**
 * Order of a conference's member list: the main member, then the host, then members in the
 * conference before the others, then members streaming, then open mics. Ties go to the optional
 * next comparator, else keep their order.
 */
public class MemberComparator implements Comparator<ConfMember> {
    private final ConfData conf;
    private final Comparator<ConfMember> next;

    public MemberComparator(ConfData conf, Comparator<ConfMember> next) {
        this.conf = conf;
        this.next = next;
    }

    @Override
    public int compare(ConfMember a, ConfMember b) {
        int c = rank(conf.isMainMobile(a.mobile), conf.isMainMobile(b.mobile));
        if (c == 0) c = rank(conf.isHostMobile(a.mobile), conf.isHostMobile(b.mobile));
        if (c == 0) c = rank(a.isOnline(), b.isOnline());
        if (c == 0) c = rank(a.isLive(), b.isLive());
        if (c == 0) c = rank(a.isMicOn(), b.isMicOn());
        if (c == 0 && next != null) c = next.compare(a, b);
        return c;
    }

    private static int rank(boolean a, boolean b) {
        return a == b ? 0 : (a ? -1 : 1);
    }
}
