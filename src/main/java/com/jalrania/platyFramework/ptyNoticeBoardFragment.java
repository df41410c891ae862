/*
 * Shows a board of entries as a list under a row of category tabs, reloaded when the view is
 * created, on a swipe refresh or on a tab click. Each reload makes two chained requests through
 * api: the board's categories first, then the items of the chosen category, so the tab labels are
 * rebuilt before the list. The categories and items lists are shared by the tab bar, the reload
 * callbacks and the adapter, which reads items directly. An item whose id matches the board_id
 * argument is flagged so that its row opens when it is next drawn.
 */
package com.jalrania.platyFramework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ptyNoticeBoardFragment extends ptyFragment {

    public LinearLayout layoutTab;
    private ListView lv;
    /**
     * Created in onViewCreated; the refresh and tab listeners index categories with its selected
     * index, so categories must hold at least that many entries.
     */
    protected NoticeBoardTabBar categoryTab = null;
    private ListAdapter adapter;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Tab labels; index 0 is the fixed label "전체" in both places that fill this list, and
     * reloadItems sends that label as an empty category filter.
     */
    public ArrayList<String> categories = new ArrayList<>();
    public ArrayList<JSONObject> items = new ArrayList<>();
    /**
     * Sent as the board parameter of both requests; it is protected, so a subclass can point this
     * screen at another board.
     */
    protected String board = "notice";

    /**
     * Per-row view cache, stored as the tag of a row view so a recycled row skips findViewById,
     * plus the item currently bound to that row.
     */
    private class ViewHolder {
        JSONObject item;
        public LinearLayout layoutTop;
        public TextView tvTitle;
        public TextView tvCursor;
        public TextView tvContent;
    }

    public ptyNoticeBoardFragment() {
        ptySetContentViewId(R.layout.pty_notice_board_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A refresh reloads the currently selected category; every callback path in reloadItems
        // calls setRefreshing(false) to stop the spinner.
        swipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadItems(board, categories.get(categoryTab.getSelectedIndex()));
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        layoutTab = (LinearLayout)view.findViewById(R.id.layoutTab);
        // Hidden until the first category response arrives, when setTopCategory makes it visible.
        layoutTab.setVisibility(View.GONE);

        // The tab bar uses the child TextViews already inflated inside layoutTab and does not
        // create any tabs itself.
        categoryTab = new NoticeBoardTabBar(layoutTab);
        categoryTab.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ptyDebug(categoryTab.getSelectedIndex());
                reloadItems(board, categories.get(categoryTab.getSelectedIndex()));
            }
        };

        adapter = new ListAdapter();
        lv = (ListView)view.findViewById(R.id.lv);
        lv.setAdapter(adapter);

        // Seeds the single default label so that the initial selectedIndex of 0 is valid before
        // any response; reloadItems then rebuilds the list.
        categories.clear();
        categories.add("전체");
        reloadItems(board, categories.get(categoryTab.getSelectedIndex()));
    }

    /**
     * Styles the existing children of a layout as tabs; the selected index is a child position and
     * is also the index into categories.
     */
    private class NoticeBoardTabBar {
        LinearLayout layout = null;
        View.OnClickListener onClickListener = null;
        int selectedIndex = 0;
        public int getSelectedIndex() {
            return selectedIndex;
        }

        NoticeBoardTabBar(LinearLayout layout) {
            this.layout = layout;

            // Applies styles and click listeners at once, so selection works before any labels are
            // set.
            update();
        }

        /**
         * Labels children in order; with 3 categories and 5 children, children 0 to 2 get the
         * labels and children 3 and 4 are hidden.
         */
        void setTopCategory(ArrayList<String> categories) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                TextView v = (TextView)layout.getChildAt(i);
                if (i >= categories.size()) {
                    v.setVisibility(View.GONE);
                }
                else {
                    ptyDebug(categories.get(i));
                    v.setText(categories.get(i));
                }
            }

            // Uses the fragment's layoutTab, which is the same view passed in as layout in
            // onViewCreated.
            layoutTab.setVisibility(View.VISIBLE);
        }

        /**
         * Restyles every child from selectedIndex and reattaches the listeners; the tag holds the
         * child position that is read back on click.
         */
        void update() {
            for (int i = 0; i < layout.getChildCount(); i++) {
                TextView v = (TextView)layout.getChildAt(i);
                if (i == selectedIndex) {
                    v.setTextColor(Color.parseColor("#039df5"));
                    v.setBackgroundResource(R.drawable.pty_border_bottom_lightblue1);
                    v.setTypeface(null, Typeface.BOLD);
                }
                else {
                    v.setTextColor(Color.parseColor("#646464"));
                    v.setBackground(null);
                    v.setTypeface(null, Typeface.NORMAL);
                }
                v.setTag(i);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (Integer)view.getTag();
                        // The selection changes and the tabs are restyled before the outer
                        // listener runs, so that listener sees the new index.
                        selectedIndex = pos;
                        update();
                        if (onClickListener != null) {
                            onClickListener.onClick(view);
                        }
                    }
                });
            }

        }

    }

    /**
     * The item request starts only when the category request succeeds; if the category request
     * fails, items keep their old contents and only the spinner stops.
     */
    public void reloadItems(String board, String category) {
        Bundle b = new Bundle();
        b.putString("board", board);
        api.get("/board/api/getBoardCategories/", b, new ptyApi.OnResult() {
            @Override
            public void onError(JSONObject json) {
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFail(JSONObject json) {
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Rebuilds the labels from the response's items array, keeping the default label
                // first; categories A and B give ["전체", A, B].
                categories.clear();
                categories.add("전체");
                JSONArray jitems = json.optJSONArray("items");
                if (jitems != null && jitems.length() > 0) {
                    for (int i = 0; i < jitems.length(); i++) {
                        JSONObject jsonItem = jitems.optJSONObject(i);
                        categories.add(jsonItem.optString("category"));
                    }
                }
                categoryTab.setTopCategory(categories);


                Bundle b = new Bundle();
                b.putString("board", board);
                b.putString("includeContent", "1");
                // The default label means no filter, so it is sent as an empty category string.
                String tmpCategory = category;
                if (tmpCategory.equals("전체")) {
                    tmpCategory = "";
                }
                b.putString("category", tmpCategory);
                api.get("/board/api/getBoardItems/", b, new ptyApi.OnResult() {
                    @Override
                    public void onError(JSONObject json) {
                        swipeContainer.setRefreshing(false);
                    }

                    @Override
                    public void onFail(JSONObject json) {
                        swipeContainer.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        items.clear();
                        // items is cleared first, so a response without an items array leaves an
                        // empty list.
                        swipeContainer.setRefreshing(false);
                        JSONArray jitems = json.optJSONArray("items");
                        if (jitems != null && jitems.length() > 0) {
                            for (int i = 0; i < jitems.length(); i++) {
                                JSONObject jsonItem = jitems.optJSONObject(i);
                                items.add(jsonItem);
                            }
                        }

                        // With a board_id argument, the matching item gets visibled set to "1";
                        // getView then expands that row once and writes "0" back. The argument
                        // stays in place, so each reload marks the item again.
                        Bundle args = getArguments();
                        ptyDebug("args = " + args);
                        if (args != null) {
                            ptyDebug(args.toString());
                        }
                        if (args != null && args.getString("board_id") != null) {
                            String args_board_id = args.getString("board_id");
                            for (int i = 0; i < items.size(); i++) {
                                JSONObject item = items.get(i);
                                ptyDebug("item[" + i + "] = " + item.toString());
                                if (item.optString("id").equals(args_board_id) == true) {
                                    try {
                                        item.putOpt("visibled", "1");
                                        ptyDebug("item visibled updated!");
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Redraws the rows; getView reads the shared items list.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Adapter over the fragment's items list; a row expands to show its content, and collapseAll
     * closes the other rows first.
     */
    private class ListAdapter extends BaseAdapter {

        /**
         * Each holder bound so far, which collapseAll walks; a recycled holder is added again each
         * time it is bound.
         */
        private ArrayList<ViewHolder> vHolders = new ArrayList<>();

        /**
         * The cursor text is the open state: ">" means closed and "<" means open. This resets the
         * cursor, stops any fade and hides the content on every recorded row.
         */
        public void collapseAll() {
            for (int i = 0; i < vHolders.size(); i++) {
                vHolders.get(i).tvCursor.setText(">");
                vHolders.get(i).tvContent.clearAnimation();
                vHolders.get(i).tvContent.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when items is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JSONObject item = (JSONObject) getItem(position);

            final ViewHolder vHolder;
            // A row is inflated only when no recycled view is passed in; otherwise the holder
            // stored as its tag is reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pty_notice_board_item, null);
                vHolder = new ViewHolder();
                vHolder.layoutTop = (LinearLayout) convertView.findViewById(R.id.layoutTop);
                vHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                vHolder.tvCursor = (TextView) convertView.findViewById(R.id.tvCursor);
                vHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);

                convertView.setTag(vHolder);
            }
            else {
                vHolder = (ViewHolder) convertView.getTag();
            }

            vHolder.item = item;
            // A recycled row may have been expanded, so its content starts hidden; updateItem then
            // resets the cursor to closed.
            vHolder.tvContent.setVisibility(View.GONE);


            vHolder.layoutTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ptyDebug(vHolder.tvCursor.getText().toString());
                    // The cursor text decides the toggle: a closed row collapses every row, then
                    // fades its content in over 100 ms; an open row just collapses every row,
                    // itself included.
                    if (vHolder.tvCursor.getText().toString().equals(">")) {
                        collapseAll();

                        Animation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(100);

                        vHolder.tvCursor.setText("<");
                        vHolder.tvContent.startAnimation(animation);
                        vHolder.tvContent.setVisibility(View.VISIBLE);
                    }
                    else {
                        collapseAll();

                    }
                }
            });

            // Must run before the visibled check, because it resets the cursor to ">", which that
            // branch then overrides.
            updateItem(vHolder);

            // One-shot expand for the row flagged in reloadItems; writing "0" back stops later
            // scrolls from reopening it.
            if (item.optString("visibled").equals("1") == true) {
                collapseAll();

                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(100);

                vHolder.tvCursor.setText("<");
                vHolder.tvContent.startAnimation(animation);
                vHolder.tvContent.setVisibility(View.VISIBLE);
                try {
                    item.putOpt("visibled", "0");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            vHolders.add(vHolder);

            return convertView;
        }

        /**
         * Binds the title and content from the holder's item, with the content rendered as HTML
         * through ptyUtils, and marks the row closed.
         */
        public void updateItem(ViewHolder vHolder) {

            JSONObject item = vHolder.item;

            vHolder.tvTitle.setText(item.optString("title"));
            ptyUtils.ptySetTextViewHTML(vHolder.tvContent, item.optString("content"));
            vHolder.tvCursor.setText(">");
        }

    }

}
