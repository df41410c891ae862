// The framework's static helpers: settings, images, text, dates, sealed messages and notifications.
package com.jalrania.platyFramework;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ptyUtils {

    // "" when the key is unset.
    public static String getConfig(Context context, String key) {
        // Reads the app's default shared preferences, the same store ptyDeviceUuidFactory keeps
        // its id in.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setConfig(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getConfig right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(String s, int defaultValue) {
        try {
            // Trims first, so " 42 " gives 42; null, "", "4.2" or a number beyond int range throw
            // and give defaultValue.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void ptyIntentDebug(Intent intent, String tag) {
        if (intent == null) {
            ptyLog.ptyDebug(tag + " intent = null");
            return;
        }
        ptyLog.ptyDebug(tag + " action = " + intent.getAction() + ", data = " + intent.getDataString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                ptyLog.ptyDebug(tag + " extra " + key + " = " + extras.get(key));
            }
        }
    }

    // Base64 of the SHA-1 of the app's signature (the key hash sign-in services ask for); "" when none.
    public static String getHashKey() {
        try {
            Context c = ptyApplication.get();
            // Only the first signature is hashed when the package has several.
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(info.signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    // Blocks on the network; null on failure.
    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(src).openConnection();
            // 15-second connect and read limits; hitting either throws and gives null.
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            InputStream in = con.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, so null also covers a
                // download that succeeded.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closing in finally releases the stream and connection even when decoding throws.
                in.close();
                con.disconnect();
            }
        } catch (Exception e) {
            ptyLog.ptyDebug("src = " + src + ", error = " + e);
            return null;
        }
    }

    public static void hideKeyboard(Activity activity) {
        View v = activity.getCurrentFocus();
        // Falls back to the window's decor view when nothing has focus, because hiding the
        // keyboard needs some window token.
        if (v == null) v = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void setImageFromUrl(Context context, String url, ImageView iv) {
        setImageFromUrl(context, url, iv, 0);
    }

    public static void setImageFromUrl(Context context, String url, ImageView iv, int errorResId) {
        if (iv == null) return;
        if (url == null || url.isEmpty()) {
            // Cancelling stops an earlier, still-running load from filling the view later; the
            // current picture stays unless an error picture is given.
            Picasso.get().cancelRequest(iv);
            if (errorResId != 0) iv.setImageResource(errorResId);
            return;
        }
        // Picasso loads off the main thread and sets the picture when done; with errorResId set, a
        // failed load shows that resource.
        RequestCreator r = Picasso.get().load(url);
        if (errorResId != 0) r.error(errorResId);
        r.into(iv);
    }

    // Shows the view once the picture is in (callers hide it until then).
    public static void setCircularImageFromUrl(Context context, String url, final ImageView iv) {
        // With no url nothing is loaded, so a view hidden by the caller stays hidden.
        if (iv == null || url == null || url.isEmpty()) return;
        Picasso.get().load(url).transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap b = getCircularBitmap(source);
                // Picasso requires a transformation that returns a new bitmap to recycle the
                // source it was given.
                source.recycle();
                return b;
            }

            @Override
            public String key() {
                // Picasso adds this key to its cache key, so the circular and plain pictures of
                // one URL are cached apart.
                return "ptyCircle";
            }
        }).into(iv, new Callback() {
            @Override
            public void onSuccess() {
                iv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                // A failed load is only logged; the view keeps its visibility.
                ptyLog.ptyDebug("url = " + url + ", error = " + e);
            }
        });
    }

    // The centre square of the bitmap, cut to a circle.
    public static Bitmap getCircularBitmap(Bitmap src) {
        if (src == null) return null;
        int size = Math.min(src.getWidth(), src.getHeight());
        // ARGB_8888 has an alpha channel, so the corners outside the circle stay transparent.
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was already drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets centre the source: a 200x100 bitmap gives size 100 and offsets (-50, 0),
        // keeping its middle 100 columns.
        canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
        return out;
    }

    // "" for no picture (a comment without an attachment).
    public static String getBase64EncodedPngFromBitmap(Bitmap bitmap) {
        if (bitmap == null) return "";
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; NO_WRAP keeps the Base64 on one
        // line.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bo);
        return Base64.encodeToString(bo.toByteArray(), Base64.NO_WRAP);
    }

    public static String urlEncode(String s) {
        try {
            // null is encoded as "", and a space becomes "+", e.g. "a b" gives "a+b".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static Spanned ptyFromHtml(String html) {
        if (html == null) html = "";
        // From API level N the one-argument fromHtml is deprecated; FROM_HTML_MODE_LEGACY gives
        // the same kind of result there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    public static void ptySetTextViewHTML(TextView tv, String html) {
        tv.setText(ptyFromHtml(html));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // The date part of the server's regDateTime ("yyyy-MM-dd HH:mm:ss").
    public static String getTodayDate() {
        // Locale.US keeps the digits ASCII on any device language; the date is taken in the
        // device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // Base64(NO_WRAP) of IV | AES-256-CBC ciphertext | HMAC-SHA256(IV | ciphertext);
    // keys: SHA-256(password + "enc") and SHA-256(password + "mac"). "" on any failure.
    public static class aes256hmac {
        private static byte[] key(String password, String use) throws Exception {
            // Appending "enc" or "mac" gives two different 32-byte keys from one password; 32
            // bytes is the key size AES-256 needs.
            return MessageDigest.getInstance("SHA-256").digest((password + use).getBytes("UTF-8"));
        }

        private static byte[] mac(String password, byte[] data, int len) throws Exception {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(key(password, "mac"), "HmacSHA256"));
            // Only the first len bytes are authenticated, which lets encode and decode pass whole
            // buffers that hold the tag after them.
            m.update(data, 0, len);
            return m.doFinal();
        }

        public static String encode(String plain, String password) {
            try {
                byte[] iv = new byte[16];
                // A fresh random IV per call makes the same plain text seal to different strings.
                new SecureRandom().nextBytes(iv);
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(password, "enc"), "AES"), new IvParameterSpec(iv));
                // PKCS5 padding rounds up to a whole 16-byte block; a 5-byte text gives 16 bytes
                // of ciphertext, n = 32, a 64-byte buffer and 88 Base64 characters.
                byte[] ct = c.doFinal(plain.getBytes("UTF-8"));
                int n = 16 + ct.length;
                // copyOf sizes the buffer for IV, ciphertext and the 32-byte tag, with the IV
                // already at the front.
                byte[] out = Arrays.copyOf(iv, n + 32);
                System.arraycopy(ct, 0, out, 16, ct.length);
                // The tag covers the IV and ciphertext, the first n bytes, and fills the last 32.
                System.arraycopy(mac(password, out, n), 0, out, n, 32);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (Exception e) {
                return "";
            }
        }

        public static String decode(String encoded, String password) {
            try {
                byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
                int n = in.length - 32;
                // Anything shorter than an IV and one cipher block cannot be a sealed message; the
                // smallest accepted input is 64 bytes.
                if (n < 32) return "";
                // The tag is checked before decrypting, so a changed message or a wrong password
                // returns "" without any decryption.
                if (!MessageDigest.isEqual(mac(password, in, n), Arrays.copyOfRange(in, n, in.length))) return "";
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(password, "enc"), "AES"), new IvParameterSpec(in, 0, 16));
                // Decrypts from byte 16 up to the tag; bad padding, like invalid Base64 above,
                // throws and returns "".
                return new String(c.doFinal(in, 16, n - 16), "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static class notification {
        public static void cancelNotification(Context context, int id) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService can return null; then nothing is cancelled.
            if (nm != null) nm.cancel(id);
        }
    }
}
