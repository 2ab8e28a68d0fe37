package com.ralreno.oncon.data.db;

/** The unread marks of a user's public accounts. */
public class PublicAccountIndicatorHelper {
    private final String owner;

    public PublicAccountIndicatorHelper(String owner) {
        this.owner = owner;
    }

    public void delAll() {
        DatabaseMan.getInstance().getWritableDatabase().delete("public_account_indicator", "owner = ?", new String[]{owner});
    }
}
