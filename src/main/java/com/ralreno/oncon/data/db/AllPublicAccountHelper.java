/*
 * Removes the public_account rows of one owner.
 */
package com.ralreno.oncon.data.db;

/** The public accounts a user follows. */
public class AllPublicAccountHelper {
    private final String owner;

    public AllPublicAccountHelper(String owner) {
        this.owner = owner;
    }

    public void delAll() {
        // Only rows whose owner equals the owner given at construction are deleted; other users'
        // rows stay.
        DatabaseMan.getInstance().getWritableDatabase().delete("public_account", "owner = ?", new String[]{owner});
    }
}
