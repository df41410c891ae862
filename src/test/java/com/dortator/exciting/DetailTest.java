/*
 * Exercises DetailActivity against the test server: rendering an item's title, HTML body, counts
 * and comments; redirects for paid and missing items; like and favourite toggles; guest gating and
 * taps made before the item loads; comment posting with and without a gallery picture; each share
 * target; and the ad and bottom-bar placements chosen by server config keys. Most tests call
 * launch first so the intro step has run, optionally with a saved login, then open the item
 * through detail. Assertions read the current fragment's views, intents started on the application
 * shadow, toasts and the server's request log.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jalrania.dortatorFramework.DetailActivity;
import com.jalrania.dortatorFramework.MainActivity;
import com.jalrania.dortatorFramework.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

public class DetailTest extends AppTestBase {

    /**
     * An intent for one item: its id, its board and an empty board_tableName.
     */
    private Intent item(String board, String id) {
        return new Intent(app, DetailActivity.class).putExtra("board_id", id).putExtra("board_board", board).putExtra("board_tableName", "");
    }

    /** Opens the detail screen; the host's WebView reports each page as loaded. */
    private DetailActivity detail(Intent i) {
        // Only create and start run first, so the WebView exists and its page-load callbacks fire
        // before postCreate and resume; the CookieSyncManager is then created before the rest of
        // the lifecycle, in the same order open uses.
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, i).create().start();
        shadowOf((WebView) c.get().findViewById(R.id.wv)).performSuccessfulPageLoadClientCallbacks();
        CookieSyncManager.createInstance(app);
        c.postCreate(null).resume().visible();
        settle();
        return c.get();
    }

    /**
     * The item's views live in the fragment ptyFragmentManager holds as current, so lookups by id
     * go through it rather than the activity.
     */
    private static View page(DetailActivity d) {
        return d.ptyFragmentManager.getCurrentFrag().getView();
    }

    private static String text(DetailActivity d, int id) {
        return ((TextView) page(d).findViewById(id)).getText().toString();
    }

    private static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Texts of the nth child of llComments; a layout that puts another view first shifts the index
     * by one, as in the house banner test.
     */
    private static List<String> comment(DetailActivity d, int n) {
        ViewGroup l = page(d).findViewById(R.id.llComments);
        return visibleTexts(l.getChildAt(n));
    }

    /**
     * Counts server requests whose path ends with name, e.g. two favourite taps give 2 for
     * toggleFavorite.
     */
    private int requests(String name) {
        int n = 0;
        for (ApiServer.Req r : server.requests()) if (r.path().endsWith(name)) n++;
        return n;
    }

    /**
     * Takes the next intent started on the application and reduces it to the class name if it has
     * a component, else its data string, else its action; null when none. Each call consumes one
     * intent, so a second call checks that nothing else was started.
     */
    private String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getData() != null ? i.getDataString() : i.getAction();
    }

    @Test
    public void showsItemCountsAndComments() throws Exception {
        // The body holds quotes, '#' and '%', characters a data: URL would otherwise cut or
        // misread.
        server.item("14").put("content", "<p style=\"color:#333\">Text of story 14, 100%.</p>");
        launch(null, null, null);
        DetailActivity d = detail(item("board1", "14"));
        assertEquals("Stories", d.ptyTxtTopTitle.getText().toString());
        assertEquals("Story 14", text(d, R.id.tvTitle));
        String data = shadowOf((WebView) d.findViewById(R.id.wv)).getLastLoadData().data; // a data: URL ends at '#'
        // Decoding the Base64 load data gives back the exact HTML, '#' and '%' included.
        assertEquals("<p style=\"color:#333\">Text of story 14, 100%.</p>", new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8));
        // Likes 1, comments 2 and shares 3, each after its label.
        assertEquals(Arrays.asList("좋아요", "1", "댓글", "2", "공유", "3"), visibleTexts(page(d).findViewById(R.id.llCount)));
        List<String> row = comment(d, 0);
        assertEquals("Writer", row.get(0));
        // In the default content mode a comment's time is shown as a leading space and hh:mm:ss.
        assertTrue(row.get(1), row.get(1).matches(" \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Nice one!", row.get(2));
        assertEquals("Thanks for sharing.", comment(d, 1).get(2));
        assertEquals(View.VISIBLE, page(d).findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void contentModeOneLoadsTheServersPage() throws Exception {
        // Mode 1 makes the WebView load the server's showContent page for the id and readableHash
        // instead of inline data, and comments show a full date and time.
        server.config().put("detailContentWebViewMode", 1);
        launch(null, null, null);
        DetailActivity d = detail(item("board1", "12"));
        String url = shadowOf((WebView) d.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/board/api/showContent/?id=12&readableHash="));
        assertTrue(comment(d, 0).get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Seen it yesterday.", comment(d, 0).get(2));
    }

    @Test
    public void payItemOpensAskUrl() throws Exception {
        launch(null, null, null);
        DetailActivity d = detail(item("board2", "101"));
        assertEquals("https://example.com/ask", started());
        assertTrue(d.isFinishing());
    }

    @Test
    public void payItemWithoutAskUrlToasts() throws Exception {
        // An empty askUrl gives a toast and starts nothing, but the activity still finishes.
        server.config().put("askUrl", "");
        launch(null, null, null);
        DetailActivity d = detail(item("board2", "101"));
        assertEquals("이용 문의 준비중입니다", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        assertTrue(d.isFinishing());
    }

    @Test
    public void unknownItemGoesBack() throws Exception {
        launch(null, null, null);
        DetailActivity d = detail(item("board1", "999"));
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(d.isFinishing());
    }

    @Test
    public void likeFollowsTheServer() throws Exception {
        launch("member@example.com", "secret1", null);
        DetailActivity d = detail(item("board1", "14"));
        page(d).findViewById(R.id.llLike).performClick();
        settle();
        assertEquals("2", text(d, R.id.tvLikeCount));
        assertEquals(R.drawable.i_like_over, res(page(d).findViewById(R.id.ivLike)));
        assertEquals(0xFFFF0000, ((TextView) page(d).findViewById(R.id.tvLike)).getCurrentTextColor());
        page(d).findViewById(R.id.llLike).performClick();
        settle();
        assertEquals("1", text(d, R.id.tvLikeCount));
        assertEquals(R.drawable.i_like_normal, res(page(d).findViewById(R.id.ivLike)));
    }

    @Test
    public void favouriteFollowsTheServer() throws Exception {
        launch("member@example.com", "secret1", null);
        DetailActivity d = detail(item("board1", "13"));
        assertEquals(R.drawable.icon_favorite_on, res(d.ptyImgTopRight));
        d.findViewById(R.id.layoutTopRight).performClick();
        settle();
        assertEquals(R.drawable.icon_favorite_off, res(d.ptyImgTopRight));
        d.findViewById(R.id.layoutTopRight).performClick();
        settle();
        assertEquals(R.drawable.icon_favorite_on, res(d.ptyImgTopRight));
        assertEquals(2, requests("toggleFavorite"));
    }

    @Test
    public void guestFavouriteAndCommentGoToLogin() throws Exception {
        launch(null, null, null);
        DetailActivity d = detail(item("board1", "14"));
        d.findViewById(R.id.layoutTopRight).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("login", i.getStringExtra("action"));
        ((EditText) page(d).findViewById(R.id.edtComment)).setText("Hi");
        page(d).findViewById(R.id.btnWriteComment).performClick();
        assertEquals("login", shadowOf(app).getNextStartedActivity().getStringExtra("action"));
        settle();
        assertEquals(0, requests("toggleFavorite") + requests("writeComment"));
    }

    @Test
    public void memberTapsBeforeTheItemLoads() throws Exception {
        launch("member@example.com", "secret1", null);
        CookieSyncManager.createInstance(app);
        DetailActivity d;
        // While this lock is held the server holds back its answers, so both taps happen before
        // the item has loaded; afterwards neither request was sent and the icon shows the loaded
        // favourite state.
        synchronized (server) { // the stand-in holds its answers until here
            d = Robolectric.buildActivity(DetailActivity.class, item("board1", "13")).setup().get();
            d.findViewById(R.id.layoutTopRight).performClick();
            ((EditText) page(d).findViewById(R.id.edtComment)).setText("Hi");
            page(d).findViewById(R.id.btnWriteComment).performClick();
        }
        settle();
        assertEquals(0, requests("toggleFavorite") + requests("writeComment"));
        assertEquals(R.drawable.icon_favorite_on, res(d.ptyImgTopRight));
    }

    @Test
    public void commentWithAndWithoutPicture() throws Exception {
        launch("member@example.com", "secret1", null);
        DetailActivity d = detail(item("board1", "12"));
        EditText edt = page(d).findViewById(R.id.edtComment);
        edt.setText("Hello there");
        page(d).findViewById(R.id.btnWriteComment).performClick();
        settle();
        // The new row shows the member's name and the typed text; its time is compared with
        // itself, since only its presence matters here.
        assertEquals(Arrays.asList("Member", comment(d, 1).get(1), "Hello there"), comment(d, 1));
        assertEquals(View.GONE, ((ViewGroup) page(d).findViewById(R.id.llComments)).getChildAt(1).findViewById(R.id.ivAttach).getVisibility());
        assertEquals("", edt.getText().toString());
        // The host's gallery: a picture file behind a content URI, the storage permission granted.
        HostMedia.picture = new File("stubs/stubserver/img/item2.png").getAbsolutePath();
        Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page(d).findViewById(R.id.ivTakePhoto).performClick();
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lvList);
        // The first entry of the photo dialog's list starts an ACTION_PICK for a result; answering
        // it with the content URI fills ivTakePhoto with a bitmap.
        shadowOf(lv).performItemClick(0);
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(((ImageView) page(d).findViewById(R.id.ivTakePhoto)).getDrawable() instanceof BitmapDrawable);
        edt.setText("With a picture");
        page(d).findViewById(R.id.btnWriteComment).performClick();
        settle();
        assertEquals("With a picture", comment(d, 2).get(2));
        ImageView attach = ((ViewGroup) page(d).findViewById(R.id.llComments)).getChildAt(2).findViewById(R.id.ivAttach);
        assertEquals(View.VISIBLE, attach.getVisibility());
        // The attachment is shown at once but its picture loads on another thread, so this waits
        // for it; ivTakePhoto is then back to its camera icon.
        assertTrue(await(() -> attach.getDrawable() != null));
        assertEquals(R.drawable.icon_take_picture, res(page(d).findViewById(R.id.ivTakePhoto)));
    }

    @Test
    public void emptyCommentSendsNothingAndRefusalShowsAlert() throws Exception {
        launch("member@example.com", "secret1", null);
        DetailActivity d = detail(item("board1", "12"));
        page(d).findViewById(R.id.btnWriteComment).performClick();
        settle();
        assertEquals(0, requests("writeComment"));
        ((EditText) page(d).findViewById(R.id.edtComment)).setText("   ");
        page(d).findViewById(R.id.btnWriteComment).performClick();
        settle();
        assertEquals("Enter a comment", ShadowToast.getTextOfLatestToast());
        assertEquals("   ", ((EditText) page(d).findViewById(R.id.edtComment)).getText().toString());
        assertEquals(1, ((ViewGroup) page(d).findViewById(R.id.llComments)).getChildCount());
    }

    /**
     * Opens the share dialog and taps the target with that id in the latest dialog, then settles.
     */
    private void share(DetailActivity d, int target) {
        page(d).findViewById(R.id.llShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        settle();
    }

    @Test
    public void shareTargetsWithoutTheirAppsToast() throws Exception {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, so each target here has no app behind it; targets and toasts pair up
        // by index.
        shadowOf(app).checkActivities(true);
        launch(null, null, null);
        DetailActivity d = detail(item("board1", "14"));
        int[] targets = {R.id.llKakaoTalk, R.id.llKakaoStory, R.id.llFacebook, R.id.llBand};
        String[] toasts = {"카카오톡을 설치해 주세요", "카카오스토리를 설치해 주세요", "페이스북을 설치해 주세요", "밴드를 설치해 주세요"};
        for (int n = 0; n < targets.length; n++) {
            share(d, targets[n]);
            assertEquals(toasts[n], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareTargetsStartTheirAppsAndCount() throws Exception {
        // Installs the two packages and registers one handler for the text/plain ACTION_SEND and
        // for the second package's launcher intent, so those targets find something to start.
        for (String p : new String[]{"com.kakao.talk", "com.nhn.android.band"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        ResolveInfo fb = new ResolveInfo();
        fb.activityInfo = new ActivityInfo();
        fb.activityInfo.packageName = "com.facebook.katana";
        fb.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), fb);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.nhn.android.band"), fb);
        launch(null, null, null);
        DetailActivity d = detail(item("board1", "14"));
        String shortUrl = server.url() + "/board/api/showContent/?id=14&readableHash=";
        share(d, R.id.llKakaoTalk);
        assertTrue(started().startsWith("kakaolink://send?template_json="));
        share(d, R.id.llKakaoStory);
        assertTrue(started().startsWith("storylink://posting?post="));
        share(d, R.id.llFacebook);
        assertEquals(fb.activityInfo.name, started());
        share(d, R.id.llBand);
        assertTrue(started().startsWith("bandapp://create/post?text="));
        // The same target starts a second intent, bound to that package.
        assertEquals("com.nhn.android.band", shadowOf(app).getNextStartedActivity().getPackage());
        share(d, R.id.llSMS);
        Intent sms = shadowOf(app).getNextStartedActivity();
        // The SMS body begins with the title, a newline and the item's short URL.
        assertTrue(sms.getStringExtra("sms_body").startsWith("Story 14\n" + shortUrl));
        share(d, R.id.llEtc);
        assertEquals(Intent.ACTION_CHOOSER, started());
        share(d, R.id.llUrl);
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the URL puts the short URL on the clipboard and confirms with a toast.
        assertTrue(cb.getPrimaryClip().getItemAt(0).getText().toString().startsWith(shortUrl));
        assertEquals("URL 이 복사되었습니다", ShadowToast.getTextOfLatestToast());
        page(d).findViewById(R.id.fab).performClick();
        settle();
        assertTrue(started().startsWith("kakaolink://send"));
        // Item 14 started with 3 shares and each of the eight shares above, seven from the dialog
        // and one from the fab, adds one.
        assertEquals(3 + 8, server.item("14").getInt("snsShareCount"));
    }

    @Test
    public void backAfterPushShowsTheInterstitialThenMain() throws Exception {
        // With the interstitial enabled, a back from an item opened in the list goes straight to
        // MainActivity with no ad.
        server.config().put("admob_after_snsboardview_full", 1).put("admob_after_snsboardview_full_adid", "ca-back");
        launch(null, null, null);
        DetailActivity d = detail(item("board1", "14"));
        d.onBackPressed();
        assertEquals(MainActivity.class.getName(), started());
        assertFalse(adShown(d));
        // The same item opened from push data shows the ad on back and starts nothing until settle
        // lets the ad close, then starts MainActivity and finishes.
        d = detail(new Intent(app, DetailActivity.class).putExtra("pushData", "{\"board\":{\"tableName\":\"common\",\"board\":\"board1\",\"id\":\"14\"}}"));
        d.onBackPressed();
        assertTrue(adShown(d));
        assertNull(started());
        settle();
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(d.isFinishing());
    }

    /**
     * The ad counts as shown when the last child of ll is an AdView.
     */
    private static boolean adShown(DetailActivity d) {
        ViewGroup ll = page(d).findViewById(R.id.ll);
        return ll.getChildAt(ll.getChildCount() - 1) instanceof AdView;
    }

    @Test
    public void fixedFullAdEveryThirdBack() throws Exception {
        server.config().put("admob_show_full_fix", 1).put("admob_after_snsboardview_full_adid", "ca-back");
        launch(null, null, null);
        for (int n = 1; n <= 3; n++) {
            DetailActivity d = detail(item("board1", "14"));
            d.onBackPressed();
            settle();
            assertEquals(n == 3, adShown(d));
            assertEquals(MainActivity.class.getName(), started());
            assertNull(started()); // MainActivity once, after the ad closes
        }
    }

    @Test
    public void admobBannerFixedAtTheBottom() throws Exception {
        server.config().put("detail_bannerId", "ca-banner").put("detail_admob_banner_fix_bottom", "1");
        launch(null, null, null);
        DetailActivity d = detail(item("board1", "14"));
        ViewGroup banner = page(d).findViewById(R.id.llAdmobBanner);
        assertTrue(banner.getChildAt(0) instanceof NativeExpressAdView);
        assertEquals(R.id.llBottomCount, ((View) banner.getParent()).getId());
        advance(100);
        assertEquals(1f, banner.getAlpha(), 0f);
        assertEquals(R.id.ll, ((View) page(d).findViewById(R.id.llCount).getParent()).getId());
    }

    @Test
    public void houseBannerAndCountAreaFixedAtTheBottom() throws Exception {
        server.config().put("bannerAdvertiseType", 1).put("detail_countarea_fix_bottom", "1");
        launch(null, null, null);
        DetailActivity d = detail(item("board1", "14"));
        ViewGroup banner = page(d).findViewById(R.id.llAdmobBanner);
        assertEquals(R.id.ll, ((View) banner.getParent()).getId());
        assertTrue(await(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null));
        banner.performClick();
        assertEquals("https://example.com/banner", started());
        assertEquals(R.id.llBottomCount, ((View) page(d).findViewById(R.id.llCount).getParent()).getId());
        ViewGroup comments = page(d).findViewById(R.id.llComments);
        // A plain View now comes first in llComments, so the first comment sits at index 1.
        assertEquals(View.class, comments.getChildAt(0).getClass());
        assertEquals("Writer", visibleTexts(comments.getChildAt(1)).get(0));
    }
}
