/*
 * Shows one board's items as a two-column grid, with pull-to-refresh and load-more on scroll. Each
 * instance comes from newInstance with a section number: 0 and 1 query board1 and board2, and 2
 * queries favorites. loadFirstPageItems replaces the items list with page 1, and loadNextPageItems
 * appends the next page; both fetch from /board/api/getItems/. The RecyclerView adapter reads
 * items directly, so every change is followed by notifyDataSetChanged, while currentPage and
 * mIsLoading carry paging state between the scroll listener and the callbacks. Tapping a cell
 * stores the item on the application and opens DetailActivity, after a rewarded ad when the item
 * asks for one.
 */
package com.jalrania.dortatorFramework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrania.platyFramework.ptyApi;
import com.jalrania.platyFramework.ptyFragment;
import com.jalrania.platyFramework.ptyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment showing a board's items in a two-column grid.
 */
public class MainActivityMainFragment extends ptyFragment {
    /**
     * Argument key under which newInstance stores the section number; both load methods read it
     * back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Last page loaded successfully. A first-page load resets it to 1, and it grows only when a
     * next-page request returns at least one item.
     */
    public int currentPage = 1;
    /**
     * Backing list for the grid adapter, which keeps no copy, so every change must be followed by
     * notifyDataSetChanged.
     */
    public ArrayList<ptyApi.BoardItem> items = new ArrayList<>();
    public boolean lastItemVisibleFlag = false;

    private RecyclerView gv;
    private SwipeRefreshLayout swipeContainer;
    /**
     * True while a next-page request is in flight. The scroll listener checks it so that repeated
     * scroll events at the bottom do not start duplicate requests; first-page loads do not set it.
     */
    private boolean mIsLoading;
    private ListView lv;
    private ListAdapter listAdapter;

    private ArrayList<MyViewHolder> vHolders = new ArrayList<MyViewHolder>();

    public MainActivityMainFragment() {
        ptySetContentViewId(R.layout.main_activity_main_fragment);
    }

    /**
     * Creating the fragment through here is required, because both load methods call
     * getArguments().getInt. Only section numbers 0, 1 and 2 add a board filter; other values send
     * only page and type.
     */
    public static MainActivityMainFragment newInstance(int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        MainActivityMainFragment fragment = new MainActivityMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches page 1 for this section and, on success, replaces items wholesale. It is called from
     * onViewCreated and from pull-to-refresh, and every outcome stops the refresh spinner.
     */
    public void loadFirstPageItems() {
        int sectionNumber = this.getArguments().getInt(ARG_SECTION_NUMBER);

        this.ptyDebug("sectionNumber = " + sectionNumber);

        Bundle b = new Bundle();
        // Section 2 sends an empty board together with favorite=1, asking for favorites instead of
        // one board.
        if (sectionNumber == 0) {
            b.putString("board", "board1");
        } else if (sectionNumber == 1) {
            b.putString("board", "board2");
        } else if (sectionNumber == 2) {
            b.putString("board", "");
            b.putString("favorite", "1");
        }

        b.putString("page", "1");
        b.putString("type", "title");
        api.get("/board/api/getItems/", b, new ptyApi.OnResult() {
            public void onSuccess(JSONObject json) {
                // currentPage and items are reset only once a response arrives, so the old list
                // stays on screen during the request.
                currentPage = 1;
                items.clear();

                // The response is expected to hold an items array; each entry is wrapped in a
                // BoardItem bound to the same api.
                JSONArray cont_info = json.optJSONArray("items");
                for (int i = 0;i < cont_info.length();i++) {
                    JSONObject obj = cont_info.optJSONObject(i);
                    items.add(new ptyApi.BoardItem(api, obj));
                }
                listAdapter.notifyDataSetChanged();
                swipeContainer.setRefreshing(false);
            }
            public void onError(JSONObject json) {
                swipeContainer.setRefreshing(false);
            }
            public void onFail(JSONObject json) {
                swipeContainer.setRefreshing(false);
            }
        });
    }

    /**
     * Requests page currentPage+1 and appends it. Example: after page 1, page "2" is requested. If
     * it returns items, currentPage becomes 2; if it returns none, currentPage stays 1 and the
     * next scroll to the bottom asks for page 2 again.
     */
    public void loadNextPageItems() {
        int sectionNumber = this.getArguments().getInt(ARG_SECTION_NUMBER);

        this.ptyDebug("sectionNumber = " + sectionNumber);

        Bundle b = new Bundle();
        if (sectionNumber == 0) {
            b.putString("board", "board1");
        } else if (sectionNumber == 1) {
            b.putString("board", "board2");
        } else if (sectionNumber == 2) {
            b.putString("board", "");
            b.putString("favorite", "1");
        }

        b.putString("page", String.valueOf(currentPage+1));
        b.putString("type", "title");
        // Set before the request so the scroll listener ignores further bottom hits until one of
        // the three callbacks clears it.
        mIsLoading = true;
        api.get("/board/api/getItems/", b, new ptyApi.OnResult() {
            public void onSuccess(JSONObject json) {
                mIsLoading = false;
                JSONArray cont_info = json.optJSONArray("items");
                // An empty page is treated as the end of the list: nothing is appended and the
                // counter does not advance.
                if (cont_info.length() > 0) {
                    currentPage++;
                    for (int i = 0; i < cont_info.length(); i++) {
                        JSONObject obj = cont_info.optJSONObject(i);
                        items.add(new ptyApi.BoardItem(api, obj));
                    }
                    listAdapter.notifyDataSetChanged();
                }
                // The scroll listener turned the spinner on before this load; every outcome turns
                // it off.
                swipeContainer.setRefreshing(false);
            }
            public void onError(JSONObject json) {
                mIsLoading = false;
                swipeContainer.setRefreshing(false);
            }
            public void onFail(JSONObject json) {
                mIsLoading = false;
                swipeContainer.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds visible cells from items on each resume, so changes made to the shared item
        // objects are redrawn.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("cpueblo", "MainActivityMainFragment::onViewCreated() begins");

        // The adapter is created before the first load at the end of this method, so the load
        // callbacks always have an adapter to notify.
        this.gv = (RecyclerView)view.findViewById(R.id.gv);
        this.listAdapter = new ListAdapter();
        this.gv.setAdapter(this.listAdapter);
        this.gv.setItemAnimator(new DefaultItemAnimator());
        // Two columns. GridLayoutManager extends LinearLayoutManager, which is why the scroll
        // listener's cast works.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this.getApplication(), 2);
        this.gv.setLayoutManager(mLayoutManager);

        this.swipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
        // Pull-to-refresh reloads from page 1, discarding any appended pages.
        this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageItems();
            }
        });

        this.swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        this.gv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //현재 화면에 완전히 보이는 마지막 아이템의 position 값을 보유.
                int lastVisibleItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // With 10 items it is 9, and loading starts once item 9 is fully visible. The
                // "> 0" check requires at least two items.
                int lastItemPosition = recyclerView.getAdapter().getItemCount() - 1;

                // Loads more only when the last item is fully visible, there is more than one
                // item, and no next-page request is pending. The spinner is turned on here because
                // this load is not started by a pull gesture.
                if (lastVisibleItemPosition == lastItemPosition && lastItemPosition > 0 && !mIsLoading) {
                    // 리스트의 끝까지 스크롤한 상태
                    ptyDebug("lastVisibleItemPosition = " + lastVisibleItemPosition);
                    ptyDebug("lastItemPosition = " + lastItemPosition);
                    ptyDebug("currentPage ++ => " + (currentPage+1));
                    ptyDebug("items.size = " + items.size());
                    swipeContainer.setRefreshing(true);

                    loadNextPageItems();
                }
            }
        });

        // The initial load starts once the view and adapter exist.
        this.loadFirstPageItems();
    }

    @Override
    public void ptyFrameOnLayoutTopLeftClicked(View v) {
        // Assumes the host is MainActivity; the cast fails in any other activity.
        MainActivity mainActivity = (MainActivity)this.getActivity();
        mainActivity.ptyShowMenu();
    }

    @Override
    public void ptyFrameOnLayoutTopRightClicked(View v) {
    }

    /**
     * Reads straight from the fragment's items list and inflates one layout, main_fragment_list,
     * for every cell.
     */
    private class ListAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final ptyApi.BoardItem item = items.get(position);

            // Rows are recycled, so the ad area, item area, preview image and "new" marker are
            // reset on every bind before item data is applied.
            holder.llAdmob.setVisibility(View.GONE);
            holder.iv.setImageDrawable(null);
            holder.llItem.setVisibility(View.VISIBLE);
            holder.rlNew.setVisibility(View.INVISIBLE);

            // The holder keeps the bound item, but the click handler looks the item up again by
            // layout position.
            holder.item = item;
            // The title arrives as HTML and is converted to styled text.
            holder.tvTitle.setText(ptyUtils.ptyFromHtml(item.get("title")));
            String previewImage = item.get("previewImageUrl");
            // Without previewImageUrl the image stays cleared by the reset above.
            if (previewImage != null) {
                ptySetImageFromUrl(previewImage, holder.iv);
            }
            // isNew and user_liked are read as integers; only the value 1 turns on the marker or
            // the liked icon.
            if (item.getInt("isNew") == 1) {
                holder.rlNew.setVisibility(View.VISIBLE);
            }

            holder.ivLike.setImageResource(item.getInt("user_liked") == 1 ? R.drawable.icon_like1_liked : R.drawable.icon_like1_normal);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.main_fragment_list, parent, false);

            // The listener is attached once per created view and finds the tapped item from the
            // view's current layout position, so it stays correct after the view is rebound to
            // another row.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    int itemPosition = gv.getChildLayoutPosition(view);
                    final ptyApi.BoardItem item = items.get(itemPosition);
                    // Stored on the application before either path, so it is set even if the ad
                    // callback never runs.
                    MainActivityMainFragment.this.getApplication().currentBoardItem = item;
                    // Items with enableRewardAdmob=1 open the detail screen only from inside the
                    // listener passed to ptyShowRewardAdmob; others open it at once. Both paths
                    // send the same three extras.
                    if (item.getInt("enableRewardAdmob") == 1) {
                        MainActivityMainFragment.this.ptyGetActivity().ptyShowRewardAdmob("",
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Intent i = new Intent(MainActivity.getActivity(), DetailActivity.class);
                                i.putExtra("board_id", item.get("id"));
                                i.putExtra("board_board", item.get("board"));
                                i.putExtra("board_tableName", item.get(""));
                                startActivity(i);
                                view.setTag(this);
                            }
                        });
                    } else {
                        final Intent i = new Intent(MainActivity.getActivity(), DetailActivity.class);
                        i.putExtra("board_id", item.get("id"));
                        i.putExtra("board_board", item.get("board"));
                        i.putExtra("board_tableName", item.get(""));
                        startActivity(i);
                        view.setTag(this);
                    }
                }
            });

            return new MyViewHolder(v);
        }
    }

    /**
     * Caches the cell's child views, looked up once when the holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ptyApi.BoardItem item;
        ImageView ivLike;
        ImageView iv;
        TextView tvTitle;
        RelativeLayout rlNew;
        LinearLayout llItem;
        LinearLayout llAdmob;

        MyViewHolder(View v) {
            super(v);

            this.llAdmob = (LinearLayout)v.findViewById(R.id.llAdmob);
            this.llItem = (LinearLayout)v.findViewById(R.id.llItem);
            this.iv = (ImageView)v.findViewById(R.id.iv);
            this.tvTitle = (TextView)v.findViewById(R.id.tvTitle);
            this.ivLike = (ImageView)v.findViewById(R.id.ivLike);
            this.rlNew = (RelativeLayout)v.findViewById(R.id.rlNew);
        }
    }
}
