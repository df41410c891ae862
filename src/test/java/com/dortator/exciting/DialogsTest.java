/*
 * Drives the framework's dialog helpers and segmented buttons on a launched screen under
 * Robolectric. It checks the texts each dialog shows, which callback a button, the Done key or the
 * back key fires, and whether the dialog closes afterwards. Each test shows a dialog through a
 * static helper or a constructor, fetches it with shown(), reads its visible texts in layout order
 * with texts(), and clicks by id through click(). Callbacks append to the got list, so a test's
 * final assertion checks both which callbacks fired and in what order. The last test uses the
 * Screen activity from ScreenHelpersTest to check selection indexes and button colours.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.provider.MediaStore;
import android.text.Html;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrania.dortatorFramework.MainActivity;
import com.jalrania.platyFramework.R;
import com.jalrania.platyFramework.pltInfoDialog1;
import com.jalrania.platyFramework.ptyAlertDialog;
import com.jalrania.platyFramework.ptyCheckBoxButton;
import com.jalrania.platyFramework.ptyDialog;
import com.jalrania.platyFramework.ptyDialogRingtonePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** L1-L5: the framework's dialogs and segmented buttons, shown on the app's screens. */
public class DialogsTest extends AppTestBase {
    /**
     * Layout passed to the ptyDialog helpers and the ringtone picker; view ids come from the same
     * framework R.
     */
    private static final int BLUE = R.layout.pty_dialog_alert_blue;
    /**
     * Callbacks append what they receive here. JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<Object> got = new ArrayList<>();

    /**
     * Settles first so a dialog shown by posted work is included, then returns the most recently
     * shown one. If nothing new was shown, this returns an earlier dialog.
     */
    private Dialog shown() {
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Compared as an ordered list, so text order in the layout matters; the no-title alert below
     * shows that empty texts are not listed.
     */
    private static List<String> texts(Dialog d) {
        return visibleTexts(d.getWindow().getDecorView());
    }

    /**
     * Settles after the click so that callbacks and dismissal are visible to the next assertion.
     * It fails with a NullPointerException if the id is not in the dialog's layout.
     */
    private void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        settle();
    }

    @Test
    public void alertShowsItsTextsAndOkCallsBackAndDismisses() {
        MainActivity a = launch(null);
        a.ptyShowDialog("Saved", v -> got.add("ok"));
        Dialog d = shown();
        // The first text is the default title that ptyShowDialog supplies; "Saved" is the message.
        assertEquals(List.of("안내", "Saved", "OK"), texts(d));
        click(d, R.id.btnOk);
        assertEquals(List.of("ok"), got);
        assertFalse(d.isShowing());
        // An empty text with a null callback leaves only the button visible, and OK still
        // dismisses without a listener.
        ptyDialog.showAlert(a, BLUE, "", null); // no title, no text
        d = shown();
        assertEquals(List.of("OK"), texts(d));
        click(d, R.id.btnOk);
        assertFalse(d.isShowing());
    }

    @Test
    public void confirmYesAndNoCallBackAndDismissButABuiltOneStays() {
        MainActivity a = launch(null);
        // The same confirm runs once per button. Both callbacks are passed each time, but only the
        // clicked one fires, giving "yes" and then "no".
        for (int id : new int[]{R.id.btnYes, R.id.btnNo}) {
            ptyDialog.showConfirm(a, BLUE, "Quit", "Sure?", "Go", "Stay", v -> got.add("yes"), v -> got.add("no"));
            Dialog d = shown();
            assertEquals(List.of("Quit", "Sure?", "Go", "Stay"), texts(d));
            click(d, id);
            assertFalse(d.isShowing());
        }
        // buildConfirm returns the dialog unshown. Once shown, yes fires its callback but leaves
        // this dialog open, unlike showConfirm.
        Dialog d = ptyDialog.buildConfirm(a, BLUE, "Built", "Later", "Go", "Stay", v -> got.add("built"), v -> got.add("no"));
        assertFalse(d.isShowing());
        d.show();
        click(shown(), R.id.btnYes);
        assertTrue(d.isShowing());
        // One entry per confirm: yes from the first loop round, no from the second, built from the
        // built dialog.
        assertEquals(List.of("yes", "no", "built"), got);
    }

    @Test
    public void inputHandsItsFieldToOkAndToDone() {
        MainActivity a = launch(null);
        // The callback receives the EditText itself as its View, so it can read the typed text.
        ptyDialog.showInput(a, BLUE, "Name", "Your name", "nickname", v -> got.add(((EditText) v).getText().toString()));
        Dialog d = shown();
        EditText e = d.findViewById(R.id.edt);
        assertEquals("nickname", e.getHint().toString());
        e.setText("Kim");
        click(d, R.id.btnOk);
        // This overload takes no hint. Its empty text is not listed, so only the title and the
        // button remain.
        ptyDialog.showInput(a, BLUE, "Name", "", v -> got.add(((EditText) v).getText().toString()));
        Dialog d2 = shown();
        assertEquals(List.of("Name", "OK"), texts(d2));
        e = d2.findViewById(R.id.edt);
        e.setText("Lee");
        // The keyboard's Done action submits like OK and passes the same field.
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals(List.of("Kim", "Lee"), got);
        assertFalse(d.isShowing() || d2.isShowing());
    }

    @Test
    public void listShowsItsItemsAndReportsTheTappedOne() {
        MainActivity a = launch(null);
        ptyDialog.showListView(a, BLUE, "Pick", new ArrayAdapter<>(a, R.layout.pty_listitem_item1, List.of("Red", "Green")),
                (p, v, pos, id) -> got.add(pos));
        Dialog d = shown();
        assertEquals(List.of("Pick", "Red", "Green"), texts(d));
        ListView lv = d.findViewById(R.id.lvList);
        // Clicks the second row at position 1 with id 1; the listener records the position.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertEquals(List.of(1), got);
    }

    @Test
    public void alertDialogButtonsGiveTheirIndexAndBackGivesMinusOne() {
        MainActivity a = launch(null);
        // The two-button confirm; clicking btn2 fires the second callback.
        a.ptyShowConfirmDialog("Delete?", "Yes", "No", v -> got.add("left"), v -> got.add("right"));
        Dialog d = shown();
        assertEquals(List.of("Delete?", "Yes", "No"), texts(d));
        click(d, R.id.btn2);
        // btn1 to btn3 report indexes 0, 1 and 2. The entry 0 means pressing back instead, which
        // reports -1.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, 0}) {
            // The cast picks the two-argument listener, so the button index arrives as which.
            ptyAlertDialog.showAlertDialog(a, "Title", "Text", "A", "B", "C", (ptyAlertDialog.OnAlertDialogInterface2) (x, which) -> got.add(which));
            d = shown();
            assertEquals(List.of("Title", "Text", "A", "B", "C"), texts(d));
            if (id == 0) d.onBackPressed(); else click(d, id);
        }
        // the adapter and Spanned variants keep the layout's one button
        ptyAlertDialog.show(a, R.layout.pty_alert_dialog_red, "Colours", new ArrayAdapter<>(a, R.layout.pty_listitem_item1, List.of("Red")), (x, which) -> got.add(which));
        d = shown();
        assertEquals(List.of("Colours", "Red", "OK"), texts(d));
        click(d, R.id.btn1);
        // Layout 0 still gives a one-button dialog, and the Spanned message shows without its
        // markup.
        ptyAlertDialog.show(a, 0, "Rich", Html.fromHtml("<b>bold</b> text"), (x, which) -> got.add(which));
        d = shown();
        assertEquals(List.of("Rich", "bold text", "OK"), texts(d));
        d.onBackPressed();
        settle();
        // "right", then 0, 1, 2 and -1 from the loop, 0 from the adapter dialog's OK, and -1 from
        // back on the Spanned dialog.
        assertEquals(List.of("right", 0, 1, 2, -1, 0, -1), got);
    }

    @Test
    public void infoDialogSetsBOkForItsButtons() {
        MainActivity a = launch(null);
        for (int id : new int[]{R.id.btnOk, R.id.btnCancel}) {
            pltInfoDialog1 d = new pltInfoDialog1(a);
            // Four texts also set the two button labels. Two texts keep the default labels
            // asserted below.
            if (id == R.id.btnOk) d.setText("Title", "Text", "Go", "Stop"); else d.setText("Title", "Text");
            // The dismiss listener reads bOk after the click, so the list records true after OK
            // and false after cancel.
            d.setOnDismissListener(x -> got.add(d.bOk));
            d.show();
            assertEquals(List.of("Title", "Text", id == R.id.btnOk ? "Go" : "확인", id == R.id.btnOk ? "Stop" : "취소"), texts(shown()));
            click(d, id);
        }
        assertEquals(List.of(true, false), got);
    }

    /**
     * Checked state of the first two rows, for example "false true" while the second row is
     * selected.
     */
    private static String checks(ListView lv) {
        return ((CheckBox) lv.getChildAt(0).findViewById(R.id.cb)).isChecked() + " " + ((CheckBox) lv.getChildAt(1).findViewById(R.id.cb)).isChecked();
    }

    @Test
    public void ringtonePickerListsTheHostsTonesPicksOneAndPreviews() {
        // The picker lists tones through MediaStore, so a test provider answers that authority.
        // Every player reports a 1000 ms duration with no preparation delay, so a preview can
        // start.
        Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity a = launch(null);
        // Tone URIs are the internal audio URI plus an id. Starting on id 2 selects the second
        // row.
        String tones = MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/";
        ptyDialogRingtonePicker p = new ptyDialogRingtonePicker(a, BLUE, "Sound", tones + 2);
        p.show();
        Dialog d = shown();
        assertEquals(List.of("Sound", "Tone 1", "Tone 2"), texts(d));
        ListView lv = d.findViewById(R.id.lvList);
        assertEquals("false true", checks(lv));
        // Tapping the first row moves the check and makes tone 1 the selection.
        lv.getChildAt(0).performClick();
        settle();
        assertEquals("true false", checks(lv));
        assertEquals("Tone 1 " + tones + 1, p.getSelectedRingtoneTitle() + " " + p.getSelectedRingtoneUri());
        // Two taps on the second row's icon: the first expects the pause icon and the second the
        // play icon again.
        for (int icon : new int[]{R.drawable.pty_icon_pause, R.drawable.pty_icon_play}) {
            lv.getChildAt(1).findViewById(R.id.iv).performClick();
            settle();
            assertEquals(icon, shadowOf(((ImageView) lv.getChildAt(1).findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
        }
    }

    /** Blue with white text for the selected button, grey with dark text for the others. */
    private static String styles(ScreenHelpersTest.Screen a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            Button b = a.findViewById(id);
            // Exact ARGB values; any other text colour gives "?", so a wrong style fails the
            // string comparison. Each background must be a GradientDrawable, or the cast throws.
            s.append(((GradientDrawable) b.getBackground()).getColor().getDefaultColor() == 0xFF1E88E5 ? "blue" : "grey")
                    .append(b.getCurrentTextColor() == 0xFFFFFFFF ? "/white " : b.getCurrentTextColor() == 0xFF333333 ? "/dark " : "/? ");
        }
        // trim drops the space left after the last button.
        return s.toString().trim();
    }

    @Test
    public void checkBoxButtonsSelectOneOfTwoToFour() {
        ScreenHelpersTest.Screen a = Robolectric.buildActivity(ScreenHelpersTest.Screen.class).setup().get();
        int[] ids = {R.id.btnBottomMenu1, R.id.btnBottomMenu2, R.id.btnBottomMenu3, R.id.btnBottomMenu4};
        // Takes the container, the initially selected id and four button ids, with zeros in the
        // unused slots; here two buttons start on the second.
        ptyCheckBoxButton two = new ptyCheckBoxButton(a.ptyLayoutBottom, ids[1], ids[0], ids[1], 0, 0);
        assertEquals(1, two.getSelectedIndex());
        a.findViewById(ids[0]).performClick();
        assertEquals(0, two.getSelectedIndex());
        assertEquals("blue/white grey/dark", styles(a, ids[0], ids[1]));
        // A second group over the same buttons, starting on the third.
        ptyCheckBoxButton four = new ptyCheckBoxButton(a.ptyLayoutBottom, ids[2], ids[0], ids[1], ids[2], ids[3]);
        assertEquals(2, four.getSelectedIndex());
        a.findViewById(ids[3]).performClick();
        assertEquals(3, four.getSelectedIndex());
        // The four-button group restyles all four buttons, including the two the first group
        // styled.
        assertEquals("grey/dark grey/dark grey/dark blue/white", styles(a, ids));
    }
}
