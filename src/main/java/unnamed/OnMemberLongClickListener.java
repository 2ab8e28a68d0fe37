package unnamed;

/** A long press on a member's tile, by the member's number. */
public interface OnMemberLongClickListener {
    void onMemberLongClick(String mobile);
}
