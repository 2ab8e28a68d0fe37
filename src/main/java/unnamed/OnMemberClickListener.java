package unnamed;

/** A tap on a member's tile, by the member's number. */
public interface OnMemberClickListener {
    void onMemberClick(String mobile);
}
