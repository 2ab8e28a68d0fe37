/*
 * Shows a conference's live entries, taken from the "conf" intent extra, in an indexable list,
 * with a search fragment laid over it while the search bar holds non-blank text. onCreate runs
 * initContentView, initView, setValue, setListener and initSearch in that order. The views and
 * adapter must exist before setValue fills items and refreshList hands them to the adapter. Once
 * indexing finishes, the search fragment receives that same items list. Picking an item starts
 * ConfActivity and finishes this screen, and back closes an open search before it leaves.
 */
package com.ralreno.oncon.app.conf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.EntityWrapper;
import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.ConfData;
import unnamed.ConfLiveAdapter;
import unnamed.ConfLiveItem;

public class ConfLiveListActivity extends FragmentActivity {

    /**
     * Read from the "from" extra at the end of setValue and passed unchanged to ConfActivity when
     * an item is picked.
     */
    public String sourceFrom;

    public FrameLayout listContainer;
    public SearchBar searchBar;

    public ConfLiveAdapter adapter;
    public IndexableLayout indexableLayout;
    public SearchLiveListFragment searchFragment;

    public ImageView waitImage;
    public ConfData confInfo;
    /**
     * One list shared by everything here: filled once from confInfo.logList, given to the adapter
     * through setDatas and to the search fragment through getItems, so both see the same object.
     */
    public ArrayList<ConfLiveItem> items = new ArrayList<>();
    /**
     * Created at most once per instance in initView, keyed by the current account's username from
     * AccountData.
     */
    public MemberHelper memberHelper;

    /**
     * Must run after initView and setListener, since it hides the searchFragment found there and
     * replaces the search bar's text listener; the fragment starts hidden.
     */
    public final void initSearch() {
        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
        searchBar.textChangedListener = new SearchBar.TextChangedListener() {
            @Override
            public void textChanged() {
                String text = getSearchBar(ConfLiveListActivity.this).searchEditText.getText().toString();
                // Only non-blank text shows the fragment. For example, "  " trims to length 0 and
                // hides it, while " a" shows it.
                if (text.trim().length() > 0) {
                    // The isHidden checks keep each keystroke from committing a transaction that
                    // would change nothing.
                    if (getSearchFragment(ConfLiveListActivity.this).isHidden()) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(getSearchFragment(ConfLiveListActivity.this))
                                .commit();
                    }
                } else {
                    if (!getSearchFragment(ConfLiveListActivity.this).isHidden()) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .hide(getSearchFragment(ConfLiveListActivity.this))
                                .commit();
                    }
                }
                // Runs on both branches and passes the untrimmed text, so the fragment's query
                // always follows the field, even while it is hidden.
                getSearchFragment(ConfLiveListActivity.this).bindQueryText(text);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: setValue needs the views and adapter from initView, and setListener
        // and initSearch need the adapter, the search bar and the fragment.
        initContentView();

        initView();

        setValue();

        setListener();

        initSearch();
    }

    public void initContentView() {
        setContentView(R.layout.app_conf_live_list_activity);
    }

    /**
     * Must follow setContentView, because every lookup here, including the search fragment
     * declared in the layout, resolves against the inflated layout.
     */
    public void initView() {
        indexableLayout = ((IndexableLayout) findViewById(R.id.indexableLayout));
        searchFragment =
                (SearchLiveListFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        waitImage = (ImageView) findViewById(R.id.wait_pg);
        listContainer = (FrameLayout) findViewById(R.id.List_FL);
        searchBar = (SearchBar) findViewById(R.id.search_bar);

        indexableLayout.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ConfLiveAdapter(this);
        // The adapter is attached before any data exists; refreshList fills it later.
        indexableLayout.setAdapter(adapter);

        searchBar.searchEditText.setHint(R.string.at_search_hint);
        if (memberHelper == null) {
            memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
        }

        indexableLayout.setOverlayStyle_MaterialDesign(Color.RED);
        indexableLayout.setCompareMode(1);

    }

    /**
     * While a search is open, back only empties the search field and hides the fragment; a second
     * press, with the fragment hidden, leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (!searchFragment.isHidden()) {
            searchBar.searchEditText.setText("");
            getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the left title view is handled: it returns result code 10001 with no data and finishes.
     * Other ids fall through and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_TV_left:
                setResult(10001, null);
                finish();
                break;
        }
    }

    public void setListener() {
        // Picking an item opens the conference screen with the item's id as "ROOMID" and the incoming
        // "from". The activity then finishes, so back does not return to this list.
        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<ConfLiveItem>() {
            @Override
            public void onItemClick(View v, int originPosition, int currentPosition,
                          ConfLiveItem entity) {
                String to = entity.id;
                Intent intent = new Intent(ConfLiveListActivity.this, ConfActivity.class);
                intent.putExtra("from", sourceFrom);
                intent.putExtra("ROOMID", to);
                startActivity(intent);
                finish();
            }
        });
        // Unlike textChanged, search() shows the fragment even for blank text, and clear() hides
        // it and resets its query to "".
        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void clear() {
                if (!getSearchFragment(ConfLiveListActivity.this).isHidden()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(getSearchFragment(ConfLiveListActivity.this))
                            .commit();
                }
                getSearchFragment(ConfLiveListActivity.this).bindQueryText("");
            }

            @Override
            public void search() {
                String text = getSearchBar(ConfLiveListActivity.this).searchEditText.getText().toString();
                if (getSearchFragment(ConfLiveListActivity.this).isHidden()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .show(getSearchFragment(ConfLiveListActivity.this))
                            .commit();
                }
                getSearchFragment(ConfLiveListActivity.this).bindQueryText(text);
            }
        };

    }

    /**
     * The rotation is started and then cleared and hidden within this same call, so no spinner
     * remains once setValue returns. A missing "conf" extra or a null logList throws
     * NullPointerException at addAll.
     */
    public void setValue() {

        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        waitImage.startAnimation(operatingAnim);
        waitImage.setVisibility(View.GONE);
        waitImage.clearAnimation();
        confInfo = (ConfData) getIntent().getSerializableExtra("conf");
        items.addAll(confInfo.logList);
        listContainer.setVisibility(View.VISIBLE);

        // With an empty logList nothing is indexed, and the search fragment never receives
        // bindDatas.
        if (items != null && items.size() > 0) {
            refreshList();
        }
        sourceFrom = getIntent().getStringExtra("from");
    }

    /**
     * If adapter is null, a new one is created and attached first; either way setDatas indexes
     * items, and the callback then gives the search fragment the same items list.
     */
    public final void refreshList() {
        if (adapter != null) {
            adapter.setDatas(items,
                    new IndexableAdapter.IndexCallback<ConfLiveItem>() {
                        @Override
                        public void onFinished(List<EntityWrapper<ConfLiveItem>> list) {
                            getSearchFragment(ConfLiveListActivity.this).bindDatas(getItems(
                                    ConfLiveListActivity.this));
                        }
                    });
        } else {
            adapter = new ConfLiveAdapter(this);
            indexableLayout.setAdapter(adapter);
            adapter.setDatas(items,
                    new IndexableAdapter.IndexCallback<ConfLiveItem>() {
                        @Override
                        public void onFinished(List<EntityWrapper<ConfLiveItem>> list) {
                            getSearchFragment(ConfLiveListActivity.this).bindDatas(getItems(
                                    ConfLiveListActivity.this));
                        }
                    });
        }
    }

    /**
     * Static accessors used by the anonymous listeners to reach the activity's fields.
     */
    public static SearchBar getSearchBar(ConfLiveListActivity act) {
        return act.searchBar;
    }

    public static SearchLiveListFragment getSearchFragment(ConfLiveListActivity act) {
        return act.searchFragment;
    }

    /**
     * Returns the raw ArrayList field itself, so the search fragment works on the list the adapter
     * indexed.
     */
    public static ArrayList getItems(ConfLiveListActivity activity) {
        return activity.items;
    }

}
