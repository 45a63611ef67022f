package com.dalrofen.note_ify.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Small static helpers shared by the screens.
 */
public class AppUtils {

    // A new account gets the demo folder and notes on its first MainActivity start, even when an
    // earlier account on this device already had them.
    public static void prepareNewUser(Activity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("setUpTemplates", true);
        editor.apply();
    }

    // A random password for a new guest account, kept in the prefs under its email so that
    // getSavedPassword can give it again. It can't be worked out from the email.
    public static String generatePassword(Context context, String email) {
        String password = md5(UUID.randomUUID().toString()).substring(0, 16);
        context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit().putString("password_" + email, password).apply();
        return password;
    }

    // A guest account made before its password was kept has the one worked out from its email.
    public static String getSavedPassword(Context context, String email) {
        return context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getString("password_" + email, md5(email).substring(0, 16));
    }

    // Writes the signed-in account's id and email to the prefs.
    public static void updateUserSession(Activity activity) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit();
            editor.putString("userId", user.getUid());
            editor.putString("userEmailAddress", user.getEmail());
            editor.apply();
        }
    }

    public static void transitionAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // "groceries" -> "Groceries"
    public static String formatTitle(String title) {
        String trimmed = title.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        return trimmed.substring(0, 1).toUpperCase() + trimmed.substring(1);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Decodes an image at a sample size that keeps both sides near maxSize, turned upright by its
    // EXIF orientation.
    public static Bitmap loadBitmap(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxSize && options.outHeight / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            return null;
        }

        in = context.getContentResolver().openInputStream(uri);
        int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        in.close();
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Scales down so that the longer side is at most maxSize, keeping the aspect ratio.
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        if (width > height) {
            height = Math.max(1, height * maxSize / width);
            width = maxSize;
        } else {
            width = Math.max(1, width * maxSize / height);
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // An asset script as a javascript: URL for WebView.loadUrl.
    public static String readAssetFile(Context context, String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        byte[] bytes = FileUtils.readBytes(in);
        in.close();
        return "javascript:" + new String(bytes, StandardCharsets.UTF_8);
    }

    // A watch, embed or youtu.be link with the 11-character video id, then any further parameters.
    public static boolean isYouTubeUrl(String url) {
        return url != null && url.trim().matches("^(https?://)?(www\\.|m\\.)?(youtube\\.com/(watch\\?v=|embed/)|youtu\\.be/)[A-Za-z0-9_-]{11}([?&#].*)?$");
    }

    // File name of the local copy of an image, from its URL.
    public static String imageFileName(String url) {
        return md5(url);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
