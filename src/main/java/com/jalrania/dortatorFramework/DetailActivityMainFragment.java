/*
 * Shows one board post and lets the user like, favourite, share and comment on it. onViewCreated
 * finds the views, wires their handlers and hides the comment list, count area and floating
 * button, then calls updateItem. updateItem fetches the post, builds boardItem, fetches its
 * comments and hands off to updateView. updateView fills the header, loads the body into the
 * WebView and rebuilds the comment rows. The WebView's onPageFinished reveals the hidden parts and
 * calls showBottomBanner, which acts at most once per fragment. boardItem stays null until the
 * first fetch succeeds, and each later refresh replaces it.
 */
package com.jalrania.dortatorFramework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jalrania.platyFramework.ptyActivity;
import com.jalrania.platyFramework.ptyApi;
import com.jalrania.platyFramework.ptyApplication;
import com.jalrania.platyFramework.ptyDialog;
import com.jalrania.platyFramework.ptyFragment;
import com.jalrania.platyFramework.ptyUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class DetailActivityMainFragment extends ptyFragment{
    private LinearLayout ll;
    private ImageView ivImage1;
    private ImageView ivUserProfileImage;
    private TextView tvTitle;
    private TextView tvRegDateTime;
    private TextView tvContent;
    private WebView wv;

    private TextView tvLike;
    private TextView tvLikeCount;
    private ImageView ivLike;
    private LinearLayout llLike;

    private TextView tvComment;
    private TextView tvCommentCount;
    private LinearLayout llCommentCount;

    private TextView tvShare;
    private TextView tvShareCount;
    private LinearLayout llShare;


    private EditText edtComment;
    private Button btnWriteComment;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout llComments;
    private LinearLayout llCount;
    private FloatingActionButton fab;

    private ImageView ivTakePhoto;
    /**
     * Null until updateItem's first successful fetch. Each refresh replaces it with a new item
     * built from the response, and every handler below reads whichever item is current when it
     * runs.
     */
    ptyApi.BoardItem boardItem = null;
    /**
     * Attachment for the next comment, already scaled to 200 by 200 px; null means the comment is
     * sent without an image. It is cleared by the dialog's second entry and after a comment posts.
     */
    private Bitmap commentImage = null;
    /**
     * Set when a comment posts so that the next redraw scrolls to the end. Only onPageFinished
     * clears it.
     */
    private boolean scrollToBottom = false;
    private boolean scrollToLike = false;

    private LinearLayout llAdmobBanner;
    private LinearLayout llBottomCount;
    /**
     * Stops showBottomBanner from acting twice, although updateView and onPageFinished can both
     * call it on every refresh.
     */
    private boolean shownBottomBanner = false;


    /**
     * Registers the layout id in the constructor, before the base class creates any view.
     */
    public DetailActivityMainFragment() {
        ptySetContentViewId(R.layout.detail_activity_main_fragment);
    }

    public static DetailActivityMainFragment newInstance(int sectionNumber) {
        Bundle args = new Bundle();
        DetailActivityMainFragment fragment = new DetailActivityMainFragment();
        return fragment;
    }

    /**
     * Returns true only when a user item exists and reports a guest; in that case it first starts
     * MoreActivity with action "login". With no user item, or a user who is not a guest, it
     * returns false and starts nothing. Callers return early on true, so a guest's tap never
     * reaches the server request.
     */
    public boolean checkGoLogin(){
        boolean status = false;
        if(api.user.userItem != null && api.user.userItem.isGuest()){
            Intent intent = new Intent(getActivity(), MoreActivity.class);
            intent.putExtra("action", "login");
            startActivity(intent);
            status = true;
        }
        return status;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After the base call, the top bar starts with a blank title and the favourite-off icon.
        // updateView later sets the board title and the real favourite state.
        super.onViewCreated(view, savedInstanceState);


        ((DetailActivity)getActivity()).ptySetTopTitle("");

        ((DetailActivity)getActivity()).ptySetTopRight("", R.drawable.icon_favorite_off);

        ivUserProfileImage = (ImageView) view.findViewById(R.id.ivUserProfileImage);
        // Hidden until updateView decides how the writer's profile image is shown.
        ivUserProfileImage.setVisibility(android.view.View.INVISIBLE);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvRegDateTime = (TextView) view.findViewById(R.id.tvRegDateTime);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        ivImage1 = (ImageView) view.findViewById(R.id.ivImage1);
        wv = (WebView) view.findViewById(R.id.wv);

        ll = (LinearLayout) view.findViewById(R.id.ll);

        llLike = (LinearLayout) view.findViewById(R.id.llLike);
        tvLike = (TextView) view.findViewById(R.id.tvLike);
        // Any language value other than "korean" gets the English label. The comment and share
        // labels below use the same check.
        if(application.language.equals("korean")) {
            tvLike.setText("좋아요");
        }else{
            tvLike.setText("Like");
        }

        ivLike = (ImageView) view.findViewById(R.id.ivLike);
        llLike.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The pull-to-refresh spinner serves as a busy indicator while the like request
                // runs. Every outcome turns it off, but only success redraws the like count and
                // colours.
                swipeContainer.setRefreshing(true);
                boardItem.toggleLike(new ptyApi.OnResult() {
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
                        updateUserLikeCount();
                        swipeContainer.setRefreshing(false);
                    }
                });
            }
        });

        tvLikeCount = (TextView) view.findViewById(R.id.tvLikeCount);

        tvComment = (TextView) view.findViewById(R.id.tvComment);
        if(application.language.equals("korean")) {
            tvComment.setText("댓글");
        }else{
            tvComment.setText("Comments");
        }
        tvCommentCount = (TextView) view.findViewById(R.id.tvCommentCount);
        llCommentCount = (LinearLayout) view.findViewById(R.id.llCommentCount);
        llCommentCount.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Deferred through sv.post, so llComments.getTop() is read when the runnable runs
                // rather than at tap time.
                sv.post(new Runnable() {
                    public void run() {
                        sv.smoothScrollTo(0, llComments.getTop());
                    }
                });
            }
        });


        tvShare = (TextView) view.findViewById(R.id.tvShare);
        if(application.language.equals("korean")) {
            tvShare.setText("공유");
        }else{
            tvShare.setText("Share");
        }
        tvShareCount = (TextView) view.findViewById(R.id.tvShareCount);
        llAdmobBanner = (LinearLayout) view.findViewById(R.id.llAdmobBanner);
        // The banner container stays VISIBLE so it keeps its place in the layout, but starts fully
        // transparent. showBottomBanner fades it in once content arrives.
        llAdmobBanner.setVisibility(android.view.View.VISIBLE);
        llAdmobBanner.setAlpha(0.0f);
        llComments = (LinearLayout) view.findViewById(R.id.llComments);
        // The comment list, count area and floating button stay hidden until onPageFinished
        // reveals them after the body has loaded.
        llComments.setVisibility(android.view.View.GONE);

        llCount = (LinearLayout) view.findViewById(R.id.llCount);
        llCount.setVisibility(android.view.View.GONE);

        llBottomCount = (LinearLayout) view.findViewById(R.id.llBottomCount);
        llBottomCount.setVisibility(android.view.View.GONE);


        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The config value detail_floating_shareIcon picks both the icon and, in the click handler
        // below, the share action. The click handler reads it again at tap time rather than
        // caching it.
        if(api.mobileAppConfig.get("detail_floating_shareIcon").equals("kakaostory")){
            fab.setImageResource(R.drawable.icon_share_kakaostory);
        }
        fab.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                if(api.mobileAppConfig.get("detail_floating_shareIcon").equals("kakaostory")){
                    boardItem.shareKakaoStory();
                }else{
                    // For any other config value, the item's other share method receives the
                    // detail_share_kakaotalk_type number from the config.
                    boardItem.shareKakaoTalk(DetailActivity.getActivity(), api.mobileAppConfig.getInt("detail_share_kakaotalk_type"));
                }

            }
        });
        fab.setVisibility(android.view.View.GONE);

        // The post body is rendered in wv instead. Nothing in this class makes these two views
        // visible again.
        ivImage1.setVisibility(android.view.View.GONE);
        tvContent.setVisibility(android.view.View.GONE);
        // LinkMovementMethod makes links inside tvContent respond to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setLinksClickable(true);


        ivTakePhoto = (ImageView) view.findViewById(R.id.ivTakePhoto);
        commentImage = null;
        ivTakePhoto.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View view) {
                // Position 0 opens the gallery picker and position 1 clears the attachment, so the
                // array order must match the switch below.
                String[] items = {"사진 앨범","삭제"};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getContext(), R.layout.pty_listitem_item1, items);
                final ptyDialog dlg = new ptyDialog(getContext(), R.layout.pty_dialog_alert_blue);
                dlg.title = "사진을 선택해 주세요";
                dlg.adapter = adapter;
                dlg.onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, android.view.View view, int position, long id) {
                        switch(position){
                            case 0:
                                DetailActivity.getActivity().ptyGetGalleryImage(ivTakePhoto, new ptyActivity.OnAttachImageSuccess() {
                                    @Override
                                    public void onSuccess(android.view.View view, Bitmap resized, Bitmap original) {
                                        // The bitmap is forced to exactly 200 by 200 px, whatever
                                        // its shape. An 800 by 600 image is scaled by 0.25 across
                                        // and about 0.33 down. The callback runs after the dialog
                                        // has closed.
                                        commentImage = Bitmap.createScaledBitmap(original, 200, 200, true);
                                    }
                                });
                                break;
                            case 1:
                                commentImage = null;
                                // Clearing also restores the camera icon, so the button no longer
                                // previews an image that will not be sent.
                                ivTakePhoto.setImageResource(R.drawable.icon_take_picture);
                                break;
                        }
                        // The dialog closes on either choice; the gallery result arrives later
                        // through the callback.
                        dlg.dismiss();
                    }
                };
                dlg.setOnCancelClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        ptyDebug("cancel");
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        });

        edtComment = (EditText) view.findViewById(R.id.edtComment);

        btnWriteComment = (Button) view.findViewById(R.id.btnWriteComment);
        btnWriteComment.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                if(checkGoLogin() == true){
                    return;
                }
                // An empty field, or a tap before the item has loaded, posts nothing. Whitespace
                // alone still counts as text.
                if(edtComment.getText().toString().length() >= 1 && boardItem != null){
                    // The text is sent exactly as typed, including surrounding whitespace.
                    // commentImage may be null.
                    boardItem.writeComment(edtComment.getText().toString(), commentImage, new ptyApi.OnResult() {
                        @Override
                        public void onError(JSONObject json) {

                        }

                        @Override
                        public void onFail(JSONObject json) {
                            // onFail shows the server's alertMsg. onError does nothing, so the
                            // typed text and the attachment stay in place for another try.
                            ptyShowToast(json.optString("alertMsg"));
                        }

                        @Override
                        public void onSuccess(JSONObject json) {

                            ptyHideKeyboard();
                            // Setting the flag before the reload makes updateView and
                            // onPageFinished scroll to the end, where the new comment appears.
                            scrollToBottom = true;
                            updateItem();
                            // The field, attachment and camera icon are reset only on success.
                            edtComment.setText("");
                            commentImage = null;
                            ivTakePhoto.setImageResource(R.drawable.icon_take_picture);
                        }
                    });
                }
            }
        });

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        if(swipeContainer != null) {
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A 10 ms vibration confirms the pull, then the whole post and its comments
                    // are fetched again. The spinner is turned off in updateItem's callbacks.
                    Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(10);
                    updateItem();
                }
            });
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        llShare = (LinearLayout) view.findViewById(R.id.llShare);
        llShare.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The share dialog's layout has one row per target. Each row closes the dialog
                // before it calls the matching share method on the current boardItem.
                final ptyDialog dlg = new ptyDialog(getContext(), R.layout.detail_activity_main_fragment_share);
                dlg.onViewCreated = new ptyDialog.OnViewCreatedListener() {
                    @Override
                    public void onViewCreated(ptyDialog dlg) {

                            ptyDebug("share dialog shown");
                            LinearLayout llKakaoTalk = (LinearLayout) dlg.findViewById(R.id.llKakaoTalk);
                            LinearLayout llKakaoStory = (LinearLayout) dlg.findViewById(R.id.llKakaoStory);
                            LinearLayout llFacebook = (LinearLayout) dlg.findViewById(R.id.llFacebook);
                        LinearLayout llBand = (LinearLayout) dlg.findViewById(R.id.llBand);
                            LinearLayout llSMS = (LinearLayout) dlg.findViewById(R.id.llSMS);
                            LinearLayout llEtc = (LinearLayout) dlg.findViewById(R.id.llEtc);
                            LinearLayout llUrl = (LinearLayout) dlg.findViewById(R.id.llUrl);

                            llKakaoTalk.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(android.view.View view) {
                                    // Dismissing first closes the dialog before the share call
                                    // runs.
                                    dlg.dismiss();
                                    boardItem.shareKakaoTalk(DetailActivity.getActivity(), api.mobileAppConfig.getInt("detail_share_kakaotalk_type"));
                                }
                            });

                            llKakaoStory.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(android.view.View view) {
                                    dlg.dismiss();
                                    boardItem.shareKakaoStory();
                                }
                            });

                        llBand.setOnClickListener(new android.view.View.OnClickListener(){
                            @Override
                            public void onClick(android.view.View view) {
                                dlg.dismiss();
                                boardItem.shareBand();
                            }
                        });

                            llFacebook.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(android.view.View view) {
                                    dlg.dismiss();
                                    boardItem.shareFacebook();
                                }
                            });

                            llEtc.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(android.view.View view) {
                                    dlg.dismiss();
                                    boardItem.shareEtc();
                                }
                            });

                            llSMS.setOnClickListener(new android.view.View.OnClickListener(){
                                @Override
                                public void onClick(android.view.View view){
                                    dlg.dismiss();
                                    boardItem.shareSMS();
                                }
                            });

                            llUrl.setOnClickListener(new android.view.View.OnClickListener(){
                                @Override
                                public void onClick(android.view.View view){
                                    dlg.dismiss();
                                    boardItem.shareUrl();
                                }
                            });

                    }
                };
                dlg.show();
            }
        });

        // The first fetch starts only after every view and listener is wired, because updateView
        // writes into those views.
        updateItem();
    }

    @Override
    public void ptyBack(){
        ptyDebug("ptyBack!!");
        super.ptyBack();
    }

    @Override
    public void ptyFrameOnLayoutTopRightClicked(android.view.View view){
        super.ptyFrameOnLayoutTopRightClicked(view);
        // super runs first. Guests are sent to login before any request; nothing is toggled
        // before the item has loaded.
        if(checkGoLogin() == true || boardItem == null){
            return;
        }

        // On success the icon follows the item's user_favorite value as read after the call. Error
        // and failure leave the icon unchanged.
        boardItem.toggleFavorite(new ptyApi.OnResult() {
            @Override
            public void onError(JSONObject json) {

            }

            @Override
            public void onFail(JSONObject json) {

            }

            @Override
            public void onSuccess(JSONObject json) {

                if(boardItem.getInt("user_favorite") == 1){
                    ((DetailActivity)getActivity()).ptySetTopRight("", R.drawable.icon_favorite_on);
                }else{
                    ((DetailActivity)getActivity()).ptySetTopRight("", R.drawable.icon_favorite_off);
                }

            }
        });


    }

    public void updateItem(){

        // Needs fragment arguments that carry board_board and board_id. They are sent to the
        // server as board and id.
        Bundle args = getArguments();

        Bundle bundle = new Bundle();
        bundle.putString("board", args.getString("board_board"));
        bundle.putString("id", args.getString("board_id"));

        // Every reload goes through this one request: the initial load, pull-to-refresh and a
        // successful comment post.
        api.get("/board/api/view/", bundle, new ptyApi.OnResult() {
            @Override
            public void onError(JSONObject json) {
                ptyDebug("onError");
                if(swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            }

            @Override
            public void onFail(JSONObject json) {
                // On failure the detail screen closes. DetailActivity's showAdMobAtFinish flag is
                // cleared first, before the back press runs.
                ptyDebug("onFail");
                ((DetailActivity)getActivity()).showAdMobAtFinish = false;
                ((DetailActivity)getActivity()).onBackPressed();
            }

            @Override
            public void onSuccess(JSONObject json) {

                // The response can arrive after the fragment has left its activity; in that case
                // it is dropped.
                if(getActivity() == null){
                    return ;
                }

                // Replaces boardItem entirely, so the like, favourite and share handlers act on
                // the fresh data from here on.
                boardItem = new ptyApi.BoardItem(api, json.optJSONObject("item"));

                // When the body contains this marker the post is not shown. The activity finishes,
                // and the configured askUrl opens in a viewer if it is non-empty; otherwise a
                // toast is shown.
                if(boardItem.get("content").contains("<!-- PAY ITEM -->")){

                    getActivity().finish();

                    if(api.mobileAppConfig.get("askUrl") != null && api.mobileAppConfig.get("askUrl").length() > 0){
                        ptyDebug("askUrl = "+ api.mobileAppConfig.get("askUrl"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(api.mobileAppConfig.get("askUrl")));
                        startActivity(intent);
                    }else{
                        ptyShowToast("이용 문의 준비중입니다");
                    }
                }else{
                    // Comments are fetched only after the post itself succeeds. Every outcome
                    // stops the spinner, but only success calls updateView.
                    boardItem.getComments(new ptyApi.OnResult() {
                        @Override
                        public void onError(JSONObject json) {
                            if(swipeContainer != null) {
                                swipeContainer.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onFail(JSONObject json) {
                            if(swipeContainer != null) {
                                swipeContainer.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject json) {
                            if(swipeContainer != null) {
                                swipeContainer.setRefreshing(false);
                            }
                            updateView();
                        }
                    });

                }
            }
        });



    }

    /**
     * Writes the like count and colours the like row as ARGB: opaque red 0xFFFF0000 when
     * user_liked is 1, grey 0xFF777777 otherwise.
     */
    public void updateUserLikeCount(){
        tvLikeCount.setText(boardItem.get("likeCount"));
        if(boardItem.getInt("user_liked") == 1){
            ivLike.setImageResource(R.drawable.i_like_over);
            tvLike.setTextColor(0xFFFF0000);
            tvLikeCount.setTextColor(0xFFFF0000);
        }else{
            ivLike.setImageResource(R.drawable.i_like_normal);
            tvLike.setTextColor(0xFF777777);
            tvLikeCount.setTextColor(0xFF777777);
        }
    }

    /**
     * Converts with the current activity's screen density. At density 3.0, 300 px gives 100 dp;
     * pxFromDp reverses it, so 68 dp gives 204 px.
     */
    public static float dpFromPx(final float px) {
        return px / ptyActivity.getActivity().getResources().getDisplayMetrics().density;
    }
    public static float pxFromDp(final float dp) {
        return dp * ptyActivity.getActivity().getResources().getDisplayMetrics().density;
    }


    /**
     * Does nothing once the fragment has no activity. Otherwise it redraws the whole screen from
     * boardItem, so repeated refreshes rebuild rather than append.
     */
    public void updateView(){

        if(getActivity() != null) {
            ((DetailActivity)getActivity()).ptySetTopRight("", (boardItem.getInt("user_favorite") == 1)?R.drawable.icon_favorite_on:R.drawable.icon_favorite_off);
            ((DetailActivity)getActivity()).ptySetTopTitle(boardItem.get("board_title"));

            // An empty URL only makes the view visible with the image the layout supplies. A
            // non-empty URL leaves loading and visibility to setCircularImageFromUrl.
            if (boardItem.get("writter_profileImageUrl").length() > 0) {

                ptyUtils.setCircularImageFromUrl(getActivity(), boardItem.get("writter_profileImageUrl"), ivUserProfileImage);
            } else {
                ivUserProfileImage.setVisibility(android.view.View.VISIBLE);
            }

            tvTitle.setText(ptyUtils.ptyFromHtml(boardItem.get("title")));
            tvRegDateTime.setVisibility(android.view.View.GONE);

            String content = boardItem.get("content");
            // The counts come from the item as strings and are shown as they are.
            tvCommentCount.setText(boardItem.get("commentCount"));
            tvShareCount.setText(boardItem.get("snsShareCount"));

            updateUserLikeCount();


            // In fixed-bottom mode the banner container moves from its parent into llBottomCount.
            // The floating button is lifted by 68 dp to sit above the bar; at density 2.0 that is
            // 136 px. The banner is requested here, without waiting for the page.
            if(api.mobileAppConfig.get("detail_admob_banner_fix_bottom").equals("1")){
                ViewGroup group = (ViewGroup)llAdmobBanner.getParent();
                group.removeView(llAdmobBanner);
                llBottomCount.addView(llAdmobBanner);
                llBottomCount.setVisibility(android.view.View.VISIBLE);
                fab.setTranslationY(-1.0f * pxFromDp(68));
                showBottomBanner();
            }

            // In the same way, the count area either moves into the bottom bar and shows at once,
            // or stays in place and hidden until onPageFinished.
            if(api.mobileAppConfig.get("detail_countarea_fix_bottom").equals("1")){

                ViewGroup group = (ViewGroup)llCount.getParent();
                group.removeView(llCount);
                llBottomCount.addView(llCount);
                llBottomCount.setVisibility(android.view.View.VISIBLE);
                llCount.setVisibility(android.view.View.VISIBLE);
            }else{
                llCount.setVisibility(android.view.View.GONE);
            }
            ptyDebug("content = "+ content);

            // Hidden again on every redraw, so stale comments are not shown while the new page
            // loads.
            llComments.setVisibility(android.view.View.GONE);

            WebSettings settings = wv.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);             // 컨텐츠가 웹뷰보다 클 경우 스크린 크기에 맞게 조정
            settings.setSupportZoom(true);                      // 화면 줌 사용 여부
            settings.setBuiltInZoomControls(false);              // 화면 확대 축소 허용 여부
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 컨텐츠 사이즈 맞추기
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);     // 브라우저 캐시 허용 여부
            settings.setDomStorageEnabled(true);                // 로컬저장소 허용 여부

            // Together these let script and target links open new windows, which WebView reports
            // through onCreateWindow below rather than loading them in wv.
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(true);

            wv.setScrollBarStyle(android.webkit.WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            wv.setScrollbarFadingEnabled(true);

            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);


            // Mode 0 renders the content string directly, base64-encoded so that '#' and '%' stay
            // text. Mode 1 loads the server-rendered page, built from id and readableHash. Any
            // other value loads nothing, so onPageFinished never fires and the comments, the count
            // area and the FAB stay hidden.
            if(api.mobileAppConfig.getInt("detailContentWebViewMode") == 0) {
                wv.loadData(Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
            }else if(api.mobileAppConfig.getInt("detailContentWebViewMode") == 1){
                wv.loadUrl(api.apiUrl + "/board/api/showContent/?id=" + boardItem.get("id")+"&readableHash="+boardItem.get("readableHash"));
            }

            // startSync here pairs with sync() in onPageFinished, which flushes cookies set during
            // the load.
            CookieManager.getInstance();
            CookieSyncManager.getInstance().startSync();

            // Setting the client after the load call still catches its callbacks, because the load
            // completes asynchronously and reports back later on the UI thread.
            wv.setWebViewClient(new WebViewClient() {


                @Override
                public void onPageFinished(WebView view, String url) {

                    CookieSyncManager.getInstance().sync();
                    ptyDebug("url = "+ url);

                    llComments.setVisibility(android.view.View.VISIBLE);
                    llCount.setVisibility(android.view.View.VISIBLE);
                    fab.setVisibility(android.view.View.VISIBLE);

                    // The flag is cleared here after one scroll. The scroll is posted so it runs
                    // after the revealed views have been laid out.
                    if(scrollToBottom) {
                        scrollToBottom = false;
                        sv.post(new Runnable() {
                            public void run() {
                                sv.fullScroll(android.view.View.FOCUS_DOWN);
                            }
                        });
                    }
                    // A no-op if the fixed-bottom path in updateView has already shown the banner.
                    showBottomBanner();

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                // Returning the default lets ordinary link taps navigate inside wv.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            });

            wv.setWebChromeClient(new WebChromeClient(){

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean userGesture, Message resultMsg) {
                    ptyDebug("begins. resultMsg = "+ resultMsg.toString());
                    final WebView newWebView = new WebView(getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    newWebView.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url){
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(url));
                            startActivity(browserIntent);
                            return true;
                        }
                    });
                    ptyDebug("finished");
                    return true;
                }

            });
            // Old rows are removed first, so a refresh does not duplicate comments.
            llComments.removeAllViews();
            if(boardItem.commentItems.size() > 0){
                for(int i = 0; i < boardItem.commentItems.size(); i++){

                    // Only in fixed-bottom count mode, a 1 px line in #333333 goes above the first
                    // row and not between later rows.
                    if(i == 0){
                        if(api.mobileAppConfig.get("detail_countarea_fix_bottom").equals("1")) {
                            android.view.View vSeperateLine = new android.view.View(getActivity());
                            vSeperateLine.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
                            vSeperateLine.setBackgroundColor(Color.parseColor("#333333"));
                            llComments.addView(vSeperateLine);
                        }
                    }

                    ptyApi.CommentItem commentItem = boardItem.commentItems.get(i);
                    android.view.View row = LayoutInflater.from(DetailActivity.getActivity()).inflate(R.layout.detail_activity_main_fragment_comment, null);

                    ImageView ivProfile = (ImageView) row.findViewById(R.id.ivProfile);
                    ivProfile.setVisibility(android.view.View.INVISIBLE);
                    TextView tvNickName = (TextView) row.findViewById(R.id.tvNickName);
                    TextView tvRegDateTime = (TextView) row.findViewById(R.id.tvRegDateTime);
                    TextView tvComment = (TextView) row.findViewById(R.id.tvComment);

                    ImageView ivAttach = (ImageView) row.findViewById(R.id.ivAttach);

                    if (commentItem.get("user_profileImageUrl").length() > 0) {

                        ptyUtils.setCircularImageFromUrl(getActivity(), commentItem.get("user_profileImageUrl"), ivProfile);
                    } else {
                        ivProfile.setVisibility(android.view.View.VISIBLE);
                    }

                    tvNickName.setText(commentItem.get("user_nickName"));
                    String strNow = ptyUtils.getTodayDate();
                    String regDateTime = commentItem.get("regDateTime");
                    ptyDebug("strNow = "+ strNow);
                    ptyDebug("regDateTime = "+ regDateTime);
                    // Removes every occurrence of today's date string from the timestamp. A
                    // comment from today shows only the remainder; older timestamps do not contain
                    // that string and stay whole.
                    regDateTime = regDateTime.replace(strNow, "");
                    tvRegDateTime.setText(regDateTime);
                    tvComment.setText(ptyUtils.ptyFromHtml(commentItem.get("content")));

                    String previewImageUrl = commentItem.get("previewImageUrl");

                    // A null or empty preview URL hides the attachment view; otherwise it is shown
                    // and filled from the URL.
                    if(previewImageUrl == null || previewImageUrl.isEmpty()){
                        ivAttach.setVisibility(android.view.View.GONE);
                    }else{
                        ivAttach.setVisibility(android.view.View.VISIBLE);
                        ptySetImageFromUrl(commentItem.get("previewImageUrl"), ivAttach);
                    }

                    llComments.addView(row);

                }
                // The flag is left set here, so onPageFinished scrolls once more after the web
                // content gets its height, and clears it then.
                if(scrollToBottom) {
                    sv.post(new Runnable() {
                        public void run() {
                            sv.fullScroll(android.view.View.FOCUS_DOWN);
                        }
                    });
                }


            }
        }
    }

    /**
     * Fills the banner container according to bannerAdvertiseType: 0 requests a native express ad,
     * 1 fetches an image banner from the server, and any other value adds nothing. The container
     * stays transparent until content is ready.
     */
    private void showBottomBanner(){

        if(!shownBottomBanner){
            // The flag is set before any check. An empty detail_bannerId, a missing activity or a
            // failed request therefore means no retry for this fragment.
            shownBottomBanner = true;

            ptyDebug("bannerAdvertiseType = "+ api.mobileAppConfig.getInt("bannerAdvertiseType"));
            if(api.mobileAppConfig.getInt("bannerAdvertiseType") == 0){
                if(api.mobileAppConfig.get("detail_bannerId").length() > 0) {

                    if(getActivity() == null){
                        ptyDebug("getActivity() is null");
                    }else {

                        final NativeExpressAdView mAdView = new NativeExpressAdView(getActivity());
                        mAdView.setAdSize(AdSize.BANNER);
                        mAdView.setAdUnitId(api.mobileAppConfig.get("detail_bannerId"));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                        mAdView.setBackgroundColor(0x00ffffff);
                        // Both the ad view and its container start fully transparent. onAdLoaded
                        // fades them in over 10 ms, and onAdFailedToLoad leaves them transparent.
                        mAdView.setAlpha(0.0f);
                        llAdmobBanner.setAlpha(0.0f);

                        llAdmobBanner.addView(mAdView);

                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                ptyDebug("");
                            }

                            @Override
                            public void onAdLeftApplication() {
                                super.onAdLeftApplication();
                                ptyDebug("");
                            }

                            @Override
                            public void onAdLoaded() {
                                ptyDebug("");

                                mAdView.animate().setDuration(10).alpha(1.0f).start();
                                llAdmobBanner.animate().setDuration(10).alpha(1.0f).start();
                                super.onAdLoaded();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                ptyDebug("");
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                ptyDebug("i = " + i);

                            }
                        });
                    }

                }
            }else if(api.mobileAppConfig.getInt("bannerAdvertiseType") == 1){

                // This request is sent with no parameters. The response supplies imageUrl and
                // linkUrl; error and failure add nothing.
                api.get("/app/advertise/getBannerAdvertiseUrl/", null, new ptyApi.OnResult() {
                    @Override
                    public void onError(JSONObject json) {

                    }

                    @Override
                    public void onFail(JSONObject json) {

                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        ptyDebug("json = "+ json);
                        String imageUrl = json.optString("imageUrl");
                        final String linkUrl = json.optString("linkUrl");

                        ImageView iv = new ImageView(getContext());
                        iv.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
                        // Glide loads the image into a full-width view and caches the source on
                        // disk. The container fades in at once, before the image arrives.
                        Glide.with(getActivity()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
                        llAdmobBanner.addView(iv);
                        llAdmobBanner.animate().setDuration(10).alpha(1.0f).start();
                        // A tap opens linkUrl through the application's current activity, not
                        // through this fragment. Any exception, such as no activity handling the
                        // URI, is caught and printed.
                        llAdmobBanner.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View view) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                                    ptyApplication.get().getCurrentActivity().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });

            }
        }

    }



}
