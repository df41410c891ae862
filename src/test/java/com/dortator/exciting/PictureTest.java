/*
 * Checks picture attaching on ScreenHelpersTest.Screen. A tap or a gallery call first asks for
 * storage permission when it is not granted, then opens the gallery, and the picked image lands
 * scaled in the top-left image view. Before each screen is built, HostMedia gets a file path and
 * is registered as the media provider, so the content uri the test hands back resolves to that
 * file. answer and pick each take the next started activity for result, so a test must call them
 * in the order the screen starts them.
 */
package com.dortator.exciting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalrania.platyFramework.R;
import com.jalrania.platyFramework.ptyActivity;
import com.jalrania.platyFramework.ptyFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** L14: a picture from the host's gallery, attached on a caller's screen, with the storage permission. */
public class PictureTest extends AppTestBase {
    /**
     * One entry per callback; pick expects exactly one attach, and the permission test records
     * words here instead.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * Keeps only the source argument; the view and the scaled bitmap are checked through the image
     * view itself.
     */
    private final ptyActivity.OnAttachImageSuccess attached = (view, scaled, source) -> got.add(source);
    private ScreenHelpersTest.Screen a;

    @Before
    public void openScreen() {
        HostMedia.picture = new File("stubs/stubserver/img/item1.png").getAbsolutePath();
        // Registered before the activity is built, so the provider is in place when the picked uri
        // is read.
        Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
        a = Robolectric.buildActivity(ScreenHelpersTest.Screen.class).setup().get();
        // Makes the top-left image visible, so after settle it has the width and height that pick
        // compares the bitmap against.
        a.ptySetTopLeft(null, R.drawable.icon_take_picture); // the picture goes into the top-left image
        settle();
    }

    /** The user answers the system's permission dialog. */
    private void answer(int requestCode, int result) {
        ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        // The request code tells which request came in: 1501 for the gallery's storage request and
        // 1502 for ptyRequestPermission.
        assertEquals(requestCode, i.requestCode);
        // The answer comes back as the result of the request activity, with the requested names
        // and one result per name; here a single result covers the single permission.
        shadowOf(a).receiveResult(i.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        settle();
    }

    /** The user picks a picture in the gallery that the screen opened; it shows scaled to the view. */
    private void pick() {
        ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        // Action and data are compared as one string, so a failure shows both.
        assertEquals(Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i.intent.getAction() + " " + i.intent.getData());
        shadowOf(a).receiveResult(i.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        settle();
        Bitmap b = ((BitmapDrawable) a.ptyImgTopLeft.getDrawable()).getBitmap();
        // The bitmap's width by height must equal the view's, so the picture was scaled to fill
        // the view exactly.
        assertEquals(a.ptyImgTopLeft.getWidth() + "x" + a.ptyImgTopLeft.getHeight(), b.getWidth() + "x" + b.getHeight());
        assertEquals(1, got.size());
    }

    @Test
    public void tapWithThePermissionAttachesThePickedPicture() {
        // Granted beforehand, so the click opens the gallery at once and no permission request
        // comes first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.ptySetToAttachImage(a.btnBottomMenu1, a.ptyImgTopLeft, attached);
        a.btnBottomMenu1.performClick();
        pick();
    }

    @Test
    public void galleryAsksForThePermissionAndDoesNothingWhenRefused() {
        a.ptyGetGalleryImage(a.ptyImgTopLeft, attached);
        // Refused: no gallery is started, as the empty queue shows.
        answer(1501, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // The next call asks again; granted this time, the gallery opens.
        a.ptyGetGalleryImage(a.ptyImgTopLeft, attached);
        answer(1501, PackageManager.PERMISSION_GRANTED);
        pick();
    }

    @Test
    public void requestPermissionReportsRefusedAndGranted() {
        ptyFragment.pltFragmentInterface cb = new ptyFragment.pltFragmentInterface() {
            public void onSuccess(Object r) { got.add("granted"); }
            public void onFail(Object r) { got.add("refused"); }
            public void onError(Object r) { got.add("error"); }
        };
        a.ptyRequestPermission(Manifest.permission.GET_ACCOUNTS, cb);
        answer(1502, PackageManager.PERMISSION_DENIED);
        // The rationale flag marks a permission already refused once; the repeat request still
        // reaches onSuccess when it is granted.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, true); // denied once
        a.ptyRequestPermission(Manifest.permission.GET_ACCOUNTS, cb);
        answer(1502, PackageManager.PERMISSION_GRANTED);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Already granted, so this request reports granted at once and no answer is needed.
        a.ptyRequestPermission(Manifest.permission.GET_ACCOUNTS, cb);
        // One callback per request, in order; onError is never reached.
        assertEquals(List.of("refused", "granted", "granted"), got);
    }
}
