/*
 * Exercises the screen helpers of ptyMainActivity through Screen, an empty subclass that keeps the
 * framework's default layout. Each test builds its own Screen and checks visibility, colours and
 * drawables directly on the views the framework exposes. shown turns visibility into one letter
 * per view, so a whole bar compares in a single assert. icon reads back the resource a drawable
 * was made from, and frames moves time forward and draws, so the drawer's slide can progress.
 * Screen is public and static because PictureTest builds it too.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.jalrania.platyFramework.R;
import com.jalrania.platyFramework.ptyMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** L17: ptyActivity/ptyMainActivity screen helpers, on a screen written the way a caller writes one. */
public class ScreenHelpersTest extends AppTestBase {
    /** A caller's screen on the framework's default layout (top bar, bottom menu, drawer). */
    public static class Screen extends ptyMainActivity {
    }

    private static String shown(View... vs) {
        StringBuilder s = new StringBuilder();
        for (View v : vs) s.append(v.getVisibility() == View.VISIBLE ? 'V' : v.getVisibility() == View.GONE ? 'G' : 'I');
        return s.toString();
    }

    private static int icon(android.widget.ImageView iv) {
        // Robolectric records the resource id each drawable was created from, which tells which
        // icon is set.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void topBarShowsTextsAndImagesAndTopAndBottomHide() {
        Screen a = Robolectric.buildActivity(Screen.class).setup().get();
        // Text with resource 0 shows the text and hides the image, as the leading "VG" shows.
        a.ptySetTopLeft("Back", 0);
        a.ptySetTopRight("Edit", R.drawable.pty_icon_more);
        a.ptySetTopTitle("Hello");
        assertEquals(List.of("Back", "Hello", "Edit"), visibleTexts(a).subList(0, 3));
        // Title text makes the title image invisible (I) rather than gone.
        assertEquals("VGVIVV", shown(a.ptyTxtTopLeft, a.ptyImgTopLeft, a.ptyTxtTopTitle, a.ptyImgTopTitle, a.ptyTxtTopRight, a.ptyImgTopRight));
        assertEquals(R.drawable.pty_icon_more, icon(a.ptyImgTopRight));
        // A null text with an image flips the left side to "GV"; a null text with 0 on the right
        // hides both of its views.
        a.ptySetTopLeft(null, R.drawable.icon_take_picture);
        a.ptySetTopTitle(R.drawable.main_title);
        a.ptySetTopRight(null, 0);
        assertEquals("GVIVGG", shown(a.ptyTxtTopLeft, a.ptyImgTopLeft, a.ptyTxtTopTitle, a.ptyImgTopTitle, a.ptyTxtTopRight, a.ptyImgTopRight));
        assertEquals(R.drawable.main_title, icon(a.ptyImgTopTitle));
        // Setting text again makes the title image invisible, not gone.
        a.ptySetTopTitle("Hello again");
        assertEquals("VI", shown(a.ptyTxtTopTitle, a.ptyImgTopTitle));
        // The hide and show helpers return the screen, so calls can be chained.
        a.ptyHideTop().ptyHideBottom();
        assertEquals("GG", shown(a.ptyLayoutTop, a.ptyLayoutBottom));
        a.ptyShowTop().ptyShowBottom();
        assertEquals("VV", shown(a.ptyLayoutTop, a.ptyLayoutBottom));
    }

    /** Lets the drawer slide: time passes and the screen draws, as frames do on a device. */
    private void frames(Screen a) {
        // Six rounds of 100 ms each, 600 ms in all, each one drawn into a 480 by 800 bitmap.
        for (int i = 0; i < 6; i++) {
            advance(100);
            a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void backClosesTheDrawerThenUndoesTheDimThenAsksToQuit() {
        Screen a = Robolectric.buildActivity(Screen.class).setup().get();
        a.ptyShowMenu();
        frames(a);
        assertTrue(a.isShownMenu());
        // With the drawer open, back only closes it.
        a.onBackPressed();
        frames(a);
        assertFalse(a.isShownMenu());
        // The drawer's first child serves as the fragment container; its first child is the main
        // content, and dim is an overlay added for this test.
        ViewGroup frag = (ViewGroup) a.ptyDrawer.getChildAt(0);
        View main = frag.getChildAt(0), dim = new View(a);
        frag.addView(dim);
        a.ptySetStatusBarColor("#123456");
        // Dimming turns the status bar and top layout black, switches the right icon to its "on"
        // form, and makes the top left and title invisible while dim replaces main.
        a.ptyToggleDimMenu(frag, main, dim);
        assertEquals(Color.BLACK, a.getWindow().getStatusBarColor());
        assertEquals(Color.BLACK, ((ColorDrawable) a.ptyLayoutTop.getBackground()).getColor());
        assertEquals(R.drawable.pty_icon_more_on, icon(a.ptyImgTopRight));
        assertEquals("IIGV", shown(a.ptyLayoutTopLeft, a.ptyTxtTopTitle, main, dim));
        // This back undoes the dim: the status bar returns to the colour set before, the top bar
        // to 0xFFE3F2FD, the fragment to white and the icon to its normal form.
        a.onBackPressed();
        assertEquals(0xFF123456, a.getWindow().getStatusBarColor());
        assertEquals(0xFFE3F2FD, ((ColorDrawable) a.ptyLayoutTop.getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) frag.getBackground()).getColor());
        assertEquals(R.drawable.pty_icon_more, icon(a.ptyImgTopRight));
        assertEquals("VVVG", shown(a.ptyLayoutTopLeft, a.ptyTxtTopTitle, main, dim));
        // No quit dialog yet; only the third back, with nothing left to undo, asks.
        assertEquals(null, ShadowDialog.getLatestDialog());
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(d.getWindow().getDecorView()).contains("종료하시겠습니까?"));
    }

    @Test
    public void statusBarColourAndTransparency() {
        Screen a = Robolectric.buildActivity(Screen.class).setup().get();
        // The default status bar colour, before any helper is called.
        assertEquals(0xFF0096F6, a.getWindow().getStatusBarColor());
        a.ptySetStatusBarColor("#2E7D32");
        assertEquals(0xFF2E7D32, a.getWindow().getStatusBarColor());
        // Transparent also sets the layout-fullscreen flag, so content draws under the bar.
        a.ptySetStatusBarTransparent();
        assertEquals(Color.TRANSPARENT, a.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Test
    public void loadingBarShowsAtOnceOrAfterItsDelayAndHides() {
        Screen a = Robolectric.buildActivity(Screen.class).setup().get();
        View bar = a.findViewById(R.id.pty_loading_bar);
        // A delay of 0 shows the bar at once.
        a.ptyShowLoadingBar(0);
        assertEquals("V", shown(bar));
        a.ptyHideLoadingBar();
        assertEquals("G", shown(bar));
        a.ptyShowLoadingBar(500);
        // At 400 ms of a 500 ms delay the bar is still gone; by 600 ms it has appeared.
        advance(400);
        assertEquals("G", shown(bar));
        advance(200);
        assertEquals("V", shown(bar));
        a.ptyHideLoadingBar();
        a.ptyShowLoadingBar(500);
        a.ptyHideLoadingBar(); // hidden before its delay ends
        // Hiding before the delay ends cancels the pending show, so the bar stays gone past 500
        // ms.
        advance(600);
        assertEquals("G", shown(bar));
    }

    @Test
    public void menuOpensInARightToLeftLanguage() {
        // Right-to-left layout only takes effect when the application declares support, so the
        // flag is set before the screen is built.
        app.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_SUPPORTS_RTL; // a caller's app that supports it
        Screen a = Robolectric.buildActivity(Screen.class).setup().get();
        a.ptyDrawer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Frames after the direction change let the layout settle before the menu opens.
        frames(a);
        a.ptyShowMenu();
        frames(a);
        assertTrue(a.isShownMenu());
    }

    @Test
    public void touchWithNothingFocusedKeepsTheScreen() {
        Screen a = Robolectric.buildActivity(Screen.class).setup().get();
        com.jalrania.platyFramework.ptyFragment f = new com.jalrania.platyFramework.ptyFragment();
        f.ptySetContentViewId(R.layout.pty_layout_top);
        f.ptySetMainLayout(R.id.layoutTop);
        // The fragment uses the top-bar layout and names layoutTop as its main layout.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
        // Nothing holds focus; the test passes only if neither touch throws, once before and once
        // after touch-out handling is enabled.
        assertEquals(null, a.getCurrentFocus());
        f.getView().dispatchTouchEvent(down);
        f.ptyEnableTouchOutKeyboard(f.getView(), R.id.layoutTop);
        f.getView().dispatchTouchEvent(down);
    }

    @Test
    public void keyboardHidesOnRequest() {
        Screen a = Robolectric.buildActivity(Screen.class).setup().get();
        android.widget.EditText e = new android.widget.EditText(a);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(e);
        android.view.inputmethod.InputMethodManager imm = a.getSystemService(android.view.inputmethod.InputMethodManager.class);
        // Shows the soft input first, so the hide has something to undo.
        imm.showSoftInput(e, 0);
        a.ptyHideKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
