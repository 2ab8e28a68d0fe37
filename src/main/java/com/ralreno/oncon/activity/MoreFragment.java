package com.ralreno.oncon.activity;

import androidx.fragment.app.Fragment;

/** The "More" tab of the main screen; its module holds the message-center settings. */
public class MoreFragment extends Fragment {
    public static final String MODULE_KEY = "more";
}
