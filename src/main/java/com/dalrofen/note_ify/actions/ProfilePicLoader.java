/*
 * Shows the locally saved profile picture when one exists. It looks for profile_pic.jpg in the
 * app's private "Images" directory; if found, it decodes the file into the given view and makes a
 * tap open the profile screen. Otherwise the view is hidden.
 */
package com.dalrofen.note_ify.actions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.dalrofen.note_ify.MainActivity;
import com.dalrofen.note_ify.fragments.ProfileFragment;

import java.io.File;

public class ProfilePicLoader {

    /**
     * Loads and displays the user's profile picture in the provided ImageView
     * @param activity The activity context
     * @param picHolder The ImageView to display the profile picture
     */
    public static void showProfilePic(Activity activity, ImageView picHolder){
        // set profile pic
        ContextWrapper cw = new ContextWrapper(activity.getApplicationContext());
        // getDir creates the directory if it is missing, so only the file's presence decides the
        // branch below.
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        String imageTitle = "profile_pic";
        String imageFileTitle = imageTitle + ".jpg";
        File file = new File(directory, imageFileTitle);
        if (file.exists()) {
            picHolder.setVisibility(View.VISIBLE);

            picHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The caller's activity must be a MainActivity, because the tap casts to it to
                    // show the fragment under the "profile" tag.
                    ProfileFragment profileFragment = new ProfileFragment();
                    ((MainActivity) activity).showFragment(profileFragment, "profile");
                }
            });

            // The file is decoded on the calling thread, at full size, each time this method runs.
            Bitmap decodedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            picHolder.setImageBitmap(decodedBitmap);
        } else {
            picHolder.setVisibility(View.GONE);
        }
    }

}
