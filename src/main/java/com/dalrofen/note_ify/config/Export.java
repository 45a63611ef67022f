/*
 * Turns one note's fields into four kinds of output: an emailed export, a PDF export, a Drive
 * backup and a share sheet. The constructor copies every note field into instance fields and reads
 * two purchase flags once; each init method then reads only those fields, so one instance can
 * serve repeated calls. initEmail and initPDF collect an address through the same dialog, build
 * the same HTML, image and attachment inputs and pass them to PDF.createDoc, differing in its
 * final flag, the purchase gate and the analytics event. initPDF and initGoogleDriveBackup send
 * users with neither purchase flag to BuyPremiumActivity instead; initEmail and initShare have no
 * gate.
 */
package com.dalrofen.note_ify.config;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalrofen.note_ify.BuyPremiumActivity;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.email.NewContact;
import com.dalrofen.note_ify.util.Util;
import com.uttampanchasara.pdfgenerator.CreatePdf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sibModel.SendSmtpEmailAttachment;

public class Export {
    /**
     * An Activity rather than a plain Context, because dialogs are built on it and activities are
     * started from it in every method.
     */
    private Activity mContext;
    /**
     * Receives one event per email, PDF or backup action under the key "title"; initShare logs
     * nothing.
     */
    private FirebaseAnalytics mFireBaseAnalytics;

    /**
     * mDatePublished is passed through to PDF.createDoc unchanged; nothing else in this class
     * reads it.
     */
    private String mTitle, mDescription, mDatePublished;
    /**
     * mViewType is compared only with "video" and mWebViewType only with "link", so any other
     * value takes the plain path; mAttachmentName and mAudioZipName are compared with the empty
     * string to decide which attachments are sent.
     */
    private String mAttachmentName, mAttachmentUrl, mAudioZipName, mAudioZipUrl, mImageUrl, mVideoUrl, mViewType, mWebViewType;

    /**
     * Read once in the constructor, so a purchase made while this instance exists is not seen
     * until a new Export is built.
     */
    private boolean hasPurchased, hasPurchasedSub;

    /**
     * Stores every argument as given, without validation; dateTime is kept in mDatePublished.
     */
    public Export(Activity context, FirebaseAnalytics fireBaseAnalytics, String title, String description, String dateTime, String attachmentName, String attachmentUrl, String audioZipName, String audioZipUrl, String imageUrl, String videoUrl, String viewType, String webViewType){
        // initialize Activity Context
        mContext = context;
        mFireBaseAnalytics = fireBaseAnalytics;

        // initialize note properties
        mTitle = title;
        mDescription = description;
        mDatePublished = dateTime;
        mAttachmentName = attachmentName;
        mAttachmentUrl = attachmentUrl;
        mAudioZipName = audioZipName;
        mAudioZipUrl = audioZipUrl;
        mImageUrl = imageUrl;
        mVideoUrl = videoUrl;
        mViewType = viewType;
        mWebViewType = webViewType;

        // The "sharedPrefs" file and both keys must match whatever writes the purchase state; a
        // missing key reads as false, which gates initPDF and initGoogleDriveBackup.
        SharedPreferences prefs = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        hasPurchased = prefs.getBoolean("hasPurchased", false);
        hasPurchasedSub = prefs.getBoolean("hasPurchasedSub", false);
    }

    /**
     * Shows a non-cancelable address prompt and returns at once; all export work runs later in the
     * OK handler.
     */
    public void initEmail(){
        // setup the alert builder
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
        // Inflated with a null parent because the dialog supplies the container; the layout must
        // contain textView1 and editTextDialogUserInput.
        View mView = layoutInflaterAndroid.inflate(R.layout.prompt_edit_text, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(mView);

        // edit text prompt
        TextView promptTextView = mView.findViewById(R.id.textView1);
        promptTextView.setText(mContext.getResources().getString(R.string.prompt_email_note));

        final EditText userInput = mView.findViewById(R.id.editTextDialogUserInput);
        // customize text field hint
        userInput.setHint(mContext.getResources().getString(R.string.prompt_hint_email_address));

        // setup buttons
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // Buttons set through the builder dismiss the dialog after this
                            // handler runs, so each early return below closes the prompt after its
                            // toast and the user has to start again.
                            public void onClick(DialogInterface dialog,int id) {
                                // get user input and set it to result
                                // edit text
                                String email = userInput.getText().toString().toLowerCase(Locale.ROOT).trim();
                                if(TextUtils.isEmpty(email)){
                                    Toast.makeText(mContext ,mContext.getResources().getString(R.string.toast_enter_email_address), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                                    Toast.makeText(mContext ,mContext.getResources().getString(R.string.toast_enter_valid_email_address), Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // add the address as a new contact
                                NewContact.byEmailAddress(email);

                                // setup PDF content
                                String mContentBase = null;
                                // mContentBase is never assigned in this handler, so mImageFormat
                                // ends up either an img tag or null.
                                String mImageFormat = null;

                                // if an image was added to the note, create html for insertion into PDF
                                if(mImageUrl != null){
                                    // An image is embedded only when the URL is non-empty and
                                    // equals none of the five URLs listed here; any of those five,
                                    // like an empty or null URL, leaves mImageFormat null.
                                    if(!mImageUrl.equals("") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded_new_ed.jpg?alt=media&token=TOKEN_PLACEHOLDER_1") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_list.jpg?alt=media&token=TOKEN_PLACEHOLDER_2") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded_new.jpg?alt=media&token=TOKEN_PLACEHOLDER_3") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded.jpg?alt=media&token=TOKEN_PLACEHOLDER_4") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_faq.jpg?alt=media&token=TOKEN_PLACEHOLDER_5")){
                                        // The URL is inserted verbatim as the image source; a URL
                                        // u yields <img src="u" alt="Note-ify">.
                                        mImageFormat = "<img src=\"" + mImageUrl + "\" alt=\"Note-ify\">";
                                    }else{
                                        mImageFormat = mContentBase;
                                    }
                                }else{
                                    mImageFormat = mContentBase;
                                }

                                // if there was an attachment, include it
                                List<SendSmtpEmailAttachment> attachmentsToSend = new ArrayList<>();
                                // Each attachment is sent as a URL reference with a display name,
                                // the document first and the audio archive second; when both names
                                // are empty the list stays empty.
                                if(!mAttachmentName.equals("")){
                                    attachmentsToSend.add(new SendSmtpEmailAttachment().url(mAttachmentUrl).name(mAttachmentName));
                                }
                                if(!mAudioZipName.equals("")){
                                    attachmentsToSend.add(new SendSmtpEmailAttachment().url(mAudioZipUrl).name(mAudioZipName));
                                }

                                String cContent = "";
                                // if view type is video, format link and note content to include at the top of the email
                                if(mViewType.equals("video")){
                                    cContent = "<a href=\"" + mVideoUrl + "\">" +  mVideoUrl + "</a>";
                                    if(mWebViewType.equals("link")){
                                        cContent = cContent + "<br><br>" + "<a href=\"" + mDescription + "\">" +  mDescription + "</a>";
                                    }else{
                                        cContent = cContent + "<br><br>" + mDescription;
                                    }
                                }else{
                                    // Non-video notes get the description alone, wrapped as a link
                                    // to itself when mWebViewType is "link"; for example "x"
                                    // becomes <a href="x">x</a>.
                                    cContent = mDescription;
                                    if(mWebViewType.equals("link")){
                                        cContent = "<a href=\"" + mDescription + "\">" +  mDescription + "</a>";
                                    }else{
                                        cContent = mDescription;
                                    }
                                }

                                // In this handler the toast comes before the createDoc call;
                                // initPDF shows the same toast after it.
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_exporting), Toast.LENGTH_LONG).show();
                                // export the note for the entered email address
                                new PDF().createDoc(mContext, email, mTitle, cContent, mDatePublished, attachmentsToSend, mImageFormat, false);

                                // Logged as "email_sent" once createDoc has returned, carrying
                                // only the title.
                                Bundle params = new Bundle();
                                params.putString("title", mTitle);
                                mFireBaseAnalytics.logEvent("email_sent", params);
                                // Hides the keyboard the prompt may have raised; the cancel path
                                // does the same.
                                Util.hideKeyboardFragment(mContext);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the prompt without adding a contact, exporting or logging
                                // anything.
                                dialog.cancel();
                                Util.hideKeyboardFragment(mContext);
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Same prompt, validation and content building as initEmail, but behind the purchase gate and
     * with createDoc's last flag set to true.
     */
    public void initPDF(){
        // check if user purchased premium
        if(!hasPurchased && !hasPurchasedSub) {
            Intent buyPremiumIntent = new Intent(mContext, BuyPremiumActivity.class);
            mContext.startActivity(buyPremiumIntent);
        } else {
            // setup the alert builder
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
            View mView = layoutInflaterAndroid.inflate(R.layout.prompt_edit_text, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setView(mView);

            // edit text prompt
            TextView promptTextView = mView.findViewById(R.id.textView1);
            // Only the prompt text differs from initEmail; the hint still asks for an email
            // address.
            promptTextView.setText(mContext.getResources().getString(R.string.prompt_export_note_to_pdf));

            final EditText userInput = mView.findViewById(R.id.editTextDialogUserInput);
            // customize text field hint
            userInput.setHint(mContext.getResources().getString(R.string.prompt_hint_email_address));

            // setup buttons
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                // Repeats initEmail's handler: both derive the same cContent,
                                // image tag and attachment list from the same fields.
                                public void onClick(DialogInterface dialog,int id) {
                                    // get user input and set it to result
                                    // edit text
                                    String email = userInput.getText().toString().toLowerCase(Locale.ROOT).trim();
                                    if(TextUtils.isEmpty(email)){
                                        Toast.makeText(mContext ,mContext.getResources().getString(R.string.toast_enter_email_address), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                                        Toast.makeText(mContext ,mContext.getResources().getString(R.string.toast_enter_valid_email_address), Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // add the address as a new contact
                                    NewContact.byEmailAddress(email);

                                    // setup PDF content
                                    String mContentBase = null;
                                    String mImageFormat = null;

                                    // if an image was added to the note, create html for insertion into PDF
                                    if(mImageUrl != null){
                                        // Same five-URL exclusion as initEmail, so both exports
                                        // embed an image in exactly the same cases.
                                        if(!mImageUrl.equals("") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded_new_ed.jpg?alt=media&token=TOKEN_PLACEHOLDER_1") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_list.jpg?alt=media&token=TOKEN_PLACEHOLDER_2") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded_new.jpg?alt=media&token=TOKEN_PLACEHOLDER_3") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded.jpg?alt=media&token=TOKEN_PLACEHOLDER_4") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_faq.jpg?alt=media&token=TOKEN_PLACEHOLDER_5")){
                                            mImageFormat = "<img src=\"" + mImageUrl + "\" alt=\"Note-ify\">";
                                        }else{
                                            mImageFormat = mContentBase;
                                        }
                                    }else{
                                        mImageFormat = mContentBase;
                                    }

                                    // if there was an attachment, include it
                                    List<SendSmtpEmailAttachment> attachmentsToSend = new ArrayList<>();
                                    // Same attachment rule as initEmail: only a non-empty name
                                    // adds an entry.
                                    if(!mAttachmentName.equals("")){
                                        attachmentsToSend.add(new SendSmtpEmailAttachment().url(mAttachmentUrl).name(mAttachmentName));
                                    }
                                    if(!mAudioZipName.equals("")){
                                        attachmentsToSend.add(new SendSmtpEmailAttachment().url(mAudioZipUrl).name(mAudioZipName));
                                    }

                                    String cContent = "";
                                    // if view type is video, format link and note content to include at the top of the email
                                    if(mViewType.equals("video")){
                                        cContent = "<a href=\"" + mVideoUrl + "\">" +  mVideoUrl + "</a>";
                                        if(mWebViewType.equals("link")){
                                            cContent = cContent + "<br><br>" + "<a href=\"" + mDescription + "\">" +  mDescription + "</a>";
                                        }else{
                                            cContent = cContent + "<br><br>" + mDescription;
                                        }
                                    }else{
                                        cContent = mDescription;
                                        // Example for a non-video note: description "d" with web
                                        // view type "text" stays "d"; with "link" it becomes <a
                                        // href="d">d</a>.
                                        if(mWebViewType.equals("link")){
                                            cContent = "<a href=\"" + mDescription + "\">" +  mDescription + "</a>";
                                        }else{
                                            cContent = mDescription;
                                        }
                                    }

                                    // create PDF with the note content for the provided email address
                                    new PDF().createDoc(mContext, email, mTitle, cContent, mDatePublished, attachmentsToSend, mImageFormat, true);

                                    Bundle params = new Bundle();
                                    params.putString("title", mTitle);
                                    // Logged as "pdf_export"; together with the true flag to
                                    // createDoc this is what separates this path from the email
                                    // one.
                                    mFireBaseAnalytics.logEvent("pdf_export", params);

                                    // Unlike in initEmail, this toast appears after createDoc has
                                    // been called.
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_exporting), Toast.LENGTH_LONG).show();
                                    Util.hideKeyboardFragment(mContext);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Closes the prompt without exporting or logging.
                                    dialog.cancel();
                                    Util.hideKeyboardFragment(mContext);
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
    }

    /**
     * Renders the note as an A4 PDF in app-private storage and, on success, sends it straight to
     * the Drive app through a share intent, behind the same purchase gate as initPDF.
     */
    public void initGoogleDriveBackup(){
        // check if user purchased premium
        if(!hasPurchased && !hasPurchasedSub){
            Intent buyPremiumIntent = new Intent(mContext, BuyPremiumActivity.class);
            mContext.startActivity(buyPremiumIntent);
        } else {
        // Exceptions thrown while building content or starting the PDF job reach the catch below;
        // results reported later go through the callback's own handling.
        try{
            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_creating_back_up), Toast.LENGTH_LONG).show();
            // setup the pdf html body content
            String mImageFormat;
            // Unlike the dialog paths, the image tag is folded into the HTML body itself instead
            // of being passed separately.
            String mContentBase = null;
            if(mImageUrl != null) {
                if (!mImageUrl.equals("") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded_new_ed.jpg?alt=media&token=TOKEN_PLACEHOLDER_1") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_list.jpg?alt=media&token=TOKEN_PLACEHOLDER_2") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded_new.jpg?alt=media&token=TOKEN_PLACEHOLDER_3") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded.jpg?alt=media&token=TOKEN_PLACEHOLDER_4") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_faq.jpg?alt=media&token=TOKEN_PLACEHOLDER_5")) {
                    // Example: image URL u, view type "video", video URL v, web view type "text"
                    // and description d give <img src="u" alt="Note-ify"><br><br><a
                    // href="v">v</a><br><br>d.
                    mImageFormat = "<img src=\"" + mImageUrl + "\" alt=\"Note-ify\">";
                    if (mViewType.equals("video")) {
                        mContentBase = "<a href=\"" + mVideoUrl + "\">" + mVideoUrl + "</a>";
                        if (mWebViewType.equals("link")) {
                            mContentBase = mImageFormat + "<br><br>" + mContentBase + "<br><br>" + "<a href=\"" + mDescription + "\">" + mDescription + "</a>";
                        } else {
                            mContentBase = mImageFormat + "<br><br>" + mContentBase + "<br><br>" + mDescription;
                        }
                    } else {
                        if(mWebViewType.equals("link")){
                            mContentBase = mImageFormat + "<br><br>" + "<a href=\"" + mDescription + "\">" + mDescription + "</a>";
                        }else{
                            mContentBase = mImageFormat + "<br><br>" + mDescription;
                        }
                    }
                } else {
                    // Without a usable image the body is the raw description alone, with no video
                    // link and no anchor even for video or link notes.
                    mContentBase = mDescription;
                }
            } else {
                mContentBase = mDescription;
            }

            // store pdf file to private directory
            ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
            // getDir creates the private "Documents" directory when it is absent; other apps can
            // reach files in it only through a content URI.
            File directory = cw.getDir("Documents", Context.MODE_PRIVATE);
            // The file name comes straight from the title, so notes with the same title map to the
            // same path.
            File mypath = new File(directory, mTitle + ".pdf");

            // get directory for pdf
            String mFilePath = mypath.getParent();

            // get url for pdf
            if (mFilePath != null) {
                // Captured for the callback, which shares this path rather than the filePath it
                // receives, so the share points at mTitle + ".pdf" inside mFilePath.
                File finalMypath = mypath;
                // create PDF attachment file
                new CreatePdf(mContext)
                        .setPdfName(mTitle)
                        .openPrintDialog(false)
                        .setContentBaseUrl(null)
                        .setPageSize(PrintAttributes.MediaSize.ISO_A4)
                        .setContent(mContentBase)
                        .setFilePath(mFilePath)
                        .setCallbackListener(new CreatePdf.PdfCallbackListener() {
                            // errorMsg is not shown; the user sees only the generic error toast.
                            @Override
                            public void onFailure(String errorMsg) {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(String filePath) {
                                // getPackageInfo throws NameNotFoundException when the Drive
                                // package is not installed, which skips the share and shows the
                                // not-installed toast.
                                try {
                                    // check that the user has google drive installed and share the pdf with it
                                    mContext.getPackageManager().getPackageInfo("com.google.android.apps.docs", 0);
                                    // The authority is the package name, so the manifest's
                                    // FileProvider must declare that authority and a path covering
                                    // the Documents directory, or getUriForFile throws
                                    // IllegalArgumentException.
                                    String authority = mContext.getApplicationContext().getPackageName();
                                    Uri attachmentUri = FileProvider.getUriForFile(mContext,
                                            authority,
                                            finalMypath);
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("application/pdf");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
                                    // Grants the receiving app read access to this one content
                                    // URI; without it the Drive app could not open the file.
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // Targeting the Drive package directly means no chooser is
                                    // shown.
                                    shareIntent.setPackage("com.google.android.apps.docs");
                                    mContext.startActivity(shareIntent);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_google_drive_not_installed), Toast.LENGTH_LONG).show();
                                }
                            }
                        }).create();
            }
            // Logged right after create() is called, without waiting for either callback.
            Bundle params = new Bundle();
            params.putString("title", mTitle);
            mFireBaseAnalytics.logEvent("backup_google_drive", params);
        } catch (Exception e){
            // The exception's details are dropped; only the generic toast is shown.
            Toast.makeText(mContext,mContext.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }
        }
    }

    /**
     * Builds share text from whichever of title and description are non-empty, adds the video URL
     * for video notes and always ends with a fixed store link, then opens a chooser, attaching the
     * cached image when the note has a usable one.
     */
    public void initShare() {
        String mShareText = "";
        // Both empty: the text is only the store link, preceded by the video URL on video notes.
        if (mTitle != null && mTitle.equals("") && mDescription != null && mDescription.equals("")) {
            if (mViewType.equals("video")) {
                mShareText = mVideoUrl + "\n\nhttps://play.google.com/store/apps/details?id=com.dalrofen.note_ify";
            } else {
                mShareText = "https://play.google.com/store/apps/details?id=com.dalrofen.note_ify";
            }
        } else if (mTitle != null && mTitle.equals("")){
            // Reached when the title is empty but the description is not; the description may be
            // HTML carrying a style block.
            String mRevisedDescription = "";
            if (mDescription != null) {
                // Styled descriptions are reduced to the text of elements whose class starts with
                // tg-, one per line. Example: <style>x</style><td class="tg-a">Hi&nbsp;</td>
                // splits into "" and the rest; after the style tag the rest splits on class= into
                // <td and "tg-a">Hi&nbsp;</td>, and the second piece yields Hi<br>.
                if (mDescription.contains("<style")) {
                    final StringBuilder builder = new StringBuilder();

                    // A leading piece before the first "<style" normally has no "</style>", so
                    // text before the first style block is dropped.
                    String[] mDescriptionParts = mDescription.split("<style", 0);
                    for(String mPart : mDescriptionParts) {
                        if (mPart.contains("</style>")) {
                            int StylePosition = mPart.lastIndexOf("</style>");

                            // 8 is the length of "</style>", so the substring starts just after
                            // the last closing style tag in this piece.
                            String FormatStripped = mPart.substring(StylePosition + 8);
                            // Each piece after class= starts with one element's class value; only
                            // pieces whose value begins with tg- are kept.
                            String[] FormatStrippedParts = FormatStripped.split("class=", 0);
                            for (String mFormatStrippedPart : FormatStrippedParts) {
                                if (mFormatStrippedPart.contains("\"tg-")) {
                                    if (mFormatStrippedPart.contains("\">") && mFormatStrippedPart.contains("</")) {
                                        int OpenPosition = mFormatStrippedPart.indexOf("\">");
                                        int ClosePosition = mFormatStrippedPart.indexOf("</");
                                        // Takes the text between the first "> and the first </, so
                                        // only the element's text up to its first closing tag,
                                        // then strips &nbsp; entities; for example
                                        // "tg-a">Hi&nbsp;</td> gives Hi.
                                        builder.append(mFormatStrippedPart.substring(OpenPosition + 2, ClosePosition).replaceAll("&nbsp;", ""));
                                        // Each extracted text becomes its own line once the result
                                        // passes through Html.fromHtml below.
                                        builder.append("<br>");
                                    }
                                }
                            }
                        }
                    }
                    mRevisedDescription = builder.toString();
                } else {
                    // A description without a style block is used as it is, and is still rendered
                    // through Html.fromHtml.
                    mRevisedDescription = mDescription;
                }
            }

            if (mViewType.equals("video")) {
                // Html.fromHtml turns the markup into styled text, and string concatenation keeps
                // only its plain characters.
                mShareText = Html.fromHtml(mRevisedDescription) + "\n\n" + mVideoUrl + "\n\nhttps://play.google.com/store/apps/details?id=com.dalrofen.note_ify";
            } else {
                mShareText = Html.fromHtml(mRevisedDescription) + "\n\nhttps://play.google.com/store/apps/details?id=com.dalrofen.note_ify";
            }
        } else if (mDescription != null && mDescription.equals("")){
            // Description empty, title not: the title stands alone, followed by the video URL on
            // video notes.
            if (mViewType.equals("video")) {
                mShareText = mTitle + "\n\n" + mVideoUrl + "\n\nhttps://play.google.com/store/apps/details?id=com.dalrofen.note_ify";
            } else {
                mShareText = mTitle + "\n\nhttps://play.google.com/store/apps/details?id=com.dalrofen.note_ify";
            }
        } else {
            // Title and description both present: the same description clean-up as the title-empty
            // branch, with the title placed first.
            String mRevisedDescription = "";
            if (mDescription != null) {
                if (mDescription.contains("<style")) {
                    final StringBuilder builder = new StringBuilder();

                    String[] mDescriptionParts = mDescription.split("<style", 0);
                    for(String mPart : mDescriptionParts) {
                        if (mPart.contains("</style>")) {
                            int StylePosition = mPart.lastIndexOf("</style>");

                            String FormatStripped = mPart.substring(StylePosition + 8);
                            String[] FormatStrippedParts = FormatStripped.split("class=", 0);
                            for (String mFormatStrippedPart : FormatStrippedParts) {
                                if (mFormatStrippedPart.contains("\"tg-")) {
                                    if (mFormatStrippedPart.contains("\">") && mFormatStrippedPart.contains("</")) {
                                        int OpenPosition = mFormatStrippedPart.indexOf("\">");
                                        int ClosePosition = mFormatStrippedPart.indexOf("</");
                                        builder.append(mFormatStrippedPart.substring(OpenPosition + 2, ClosePosition).replaceAll("&nbsp;", ""));
                                        builder.append("<br>");
                                    }
                                }
                            }
                        }
                    }
                    mRevisedDescription = builder.toString();
                } else {
                    mRevisedDescription = mDescription;
                }
            }
            if (mViewType.equals("video")) {
                // On video notes the video URL sits between title and description here, while the
                // title-empty branch puts it after the description.
                mShareText = mTitle + "\n\n" + mVideoUrl + "\n\n" + Html.fromHtml(mRevisedDescription) + "\n\nhttps://play.google.com/store/apps/details?id=com.dalrofen.note_ify";
            } else {
                mShareText = mTitle + "\n\n" + Html.fromHtml(mRevisedDescription) + "\n\nhttps://play.google.com/store/apps/details?id=com.dalrofen.note_ify";
            }
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // A wildcard type because the intent may carry an image stream alongside the text.
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, mShareText);
        // The same five-URL exclusion as the export paths decides whether an image is attached; a
        // null or empty URL attaches nothing.
        if (mImageUrl != null && !mImageUrl.equals("") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded_new_ed.jpg?alt=media&token=TOKEN_PLACEHOLDER_1") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_list.jpg?alt=media&token=TOKEN_PLACEHOLDER_2") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded_new.jpg?alt=media&token=TOKEN_PLACEHOLDER_3") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_image_not_uploaded.jpg?alt=media&token=TOKEN_PLACEHOLDER_4") && !mImageUrl.equals("https://firebasestorage.googleapis.com/v0/b/app-bucket.example/o/Email%20Images%2Fnote_faq.jpg?alt=media&token=TOKEN_PLACEHOLDER_5")) {
            // image is stored as a file in local storage
            ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            // Only points at the file named by Util.md5 of the URL plus .jpg in the private Images
            // directory; this method neither fetches nor checks that file.
            File mypath = new File(directory, Util.md5(mImageUrl) + ".jpg");

            // get url for selected image
            String authority = mContext.getApplicationContext().getPackageName();
            // Uses the package name as authority, as the backup path does, so the FileProvider
            // must also cover the Images directory.
            Uri attachmentUri = FileProvider.getUriForFile(mContext,
                    authority,
                    mypath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
            // Lets the chosen app read the attached content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // createChooser shows the app list on every call, titled with the adapter_share_note
        // string.
        mContext.startActivity(Intent.createChooser(shareIntent, mContext.getResources().getString(R.string.adapter_share_note)));
    }
}
