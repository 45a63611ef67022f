/*
 * Exports one note whose fields are fixed at construction, in four forms: a PDF file, an emailed
 * HTML version, a PDF backup handed to Google Drive, and a plain-text share that can carry a
 * cached image. Each public method builds its own format from the same stored fields. Content is
 * wrapped in an anchor when the content type is "link", and video notes get the video URL put in
 * front. PDF generation runs asynchronously, so any work that needs the finished file happens in
 * the exporter's success callback. exportWithPermission is the entry point for the PDF path: it
 * checks the storage permission before calling exportPdf.
 */
package com.dalrofen.note_ify.actions;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import pdf.html.export.PdfExporter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.email.SingleEmailSender;
import com.dalrofen.note_ify.util.AppUtils;
import com.dalrofen.note_ify.util.EmailDetail;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Handles functions related to exporting a note
public class NoteExporter {

    /**
     * Host activity, used for resources, dialogs, toasts, system services and starting intents.
     */
    private final Activity activity;
    private final FirebaseAnalytics analytics;
    private final String title;
    private final String content;
    private final String author;
    /**
     * Label and value pairs that are added to the email only when their value is non-empty;
     * showEmailDialog calls equals on the values, so they must not be null.
     */
    private final String firstDetailValue;
    private final String firstDetailLabel;
    private final String secondDetailValue;
    private final String secondDetailLabel;
    /**
     * Remote image URL; null or empty means the note has no image, and the cached local copy's
     * file name is derived from it.
     */
    private final String imageUrl;
    private final String videoUrl;
    /**
     * Only "video" changes the output; any other value is handled as an ordinary note. It is
     * compared with equals, so it must not be null.
     */
    private final String noteType;
    /**
     * Only "link" wraps the content in an anchor; any other value passes the content through
     * unchanged as HTML.
     */
    private final String contentType;

    /**
     * Stores the fields as given without checking or loading anything, so every export reads the
     * values from construction time.
     */
    public NoteExporter(Activity activity, FirebaseAnalytics analytics, String title, String content, String author, String firstDetailValue, String firstDetailLabel, String secondDetailValue, String secondDetailLabel, String imageUrl, String videoUrl, String noteType, String contentType) {
        this.activity = activity;
        this.analytics = analytics;
        this.title = title;
        this.content = content;
        this.author = author;
        this.firstDetailValue = firstDetailValue;
        this.firstDetailLabel = firstDetailLabel;
        this.secondDetailValue = secondDetailValue;
        this.secondDetailLabel = secondDetailLabel;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.noteType = noteType;
        this.contentType = contentType;
    }

    // Exports note to PDF
    private void exportPdf() {
        // This local variable shadows the content field; the field is read as this.content, while
        // the local holds the HTML body for the PDF.
        String content;

        // For a video note with content type "link", video URL v and content c, the body becomes
        // <a href="v">v</a><br><br><a href="c">c</a>.
        if (noteType.equals("video")) {
            String videoLink = "<a href=\"" + videoUrl + "\">" + videoUrl + "</a>";

            String contentLink;
            if (contentType.equals("link")) {
                contentLink = "<a href=\"" + this.content + "\">" + this.content + "</a>";
            } else {
                contentLink = this.content;
            }

            content = videoLink + "<br><br>" + contentLink;

        } else {
            if (contentType.equals("link")) {
                content = "<a href=\"" + this.content + "\">" + this.content + "</a>";
            } else {
                content = this.content;
            }
        }

        try {

            // Creates a new PDF file for the note to go into
            String path = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
            // The success callback uses this File rather than the filePath it is given, so it only
            // finds the output if the generated file is named title plus ".pdf" inside path.
            File pdfFile = new File(path, title + ".pdf");

            PdfExporter pdfExporter = new PdfExporter(activity);
            pdfExporter.setTitle(title);
            pdfExporter.setIncludeBackground(false);
            pdfExporter.setFooter(null);
            pdfExporter.setPageSize(PrintAttributes.MediaSize.ISO_A4);
            // The title forms the first line of the document, separated from the body by a blank
            // line.
            pdfExporter.setHtml(title + "<br><br>" + content);
            pdfExporter.setOutputDirectory(path);
            // generate does not return the file; success and failure come back through these two
            // methods.
            pdfExporter.setCallback(new PdfExporter.Callback() {
                @Override public void onSuccess(String filePath) {
                    // Registers the finished file in the system download list. The first true lets
                    // the media scanner index it, and the last true shows a completion
                    // notification.
                    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.addCompletedDownload(pdfFile.getName(), pdfFile.getName(), true, "application/pdf", pdfFile.getAbsolutePath(), pdfFile.length(), true);

                    // Saving PDF to download folder
                    copyToDownloads(pdfFile);

                    // Builds alert dialog for user to open PDF
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.prompt_export_note_to_pdf_title);
                    builder.setMessage(R.string.prompt_export_note_to_pdf_message);
                    // The file lives in app-specific storage, so it is opened through a
                    // FileProvider content URI. The read grant lets the viewer app open that URI.
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Gets authority of file to define where it goes
                            String authorities = activity.getApplicationContext().getPackageName();
                            // Gets content URI from FileProvider
                            Uri pdfUri = FileProvider.getUriForFile(activity, authorities, pdfFile);

                            // Opens PDF
                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                            pdfIntent.setDataAndType(pdfUri, "application/pdf");
                            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                // If no installed app can view PDFs, startActivity throws and the
                                // download_pdf_viewer toast is shown instead.
                                activity.startActivity(pdfIntent);
                            } catch (Exception e){
                                Toast.makeText(activity, activity.getResources().getString(R.string.download_pdf_viewer), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            // Dismiss dialog
                            dialog.dismiss();

                        }});
                    // Later only closes the dialog; the file stays where it was written.
                    builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }});
                    builder.show();

                    // Logs action in Firebase analytics
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString("title", title);
                    // The analytics event carries only the note title.
                    analytics.logEvent("pdf_export", analyticsBundle);
                }
                // Generation failures arrive here, reported by generate() itself. The outer catch
                // covers exceptions thrown while setting up and running generation.
                @Override public void onError(String message) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                }
            });

            pdfExporter.generate();
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }
    }

    // Copies exported PDF to public Downloads Directory
    private void copyToDownloads(File file) {
        // Below Android Q this method does nothing, so the PDF stays in the app's external files
        // directory with its download entry. From Q onward it inserts a MediaStore Downloads row.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ContentResolver resolver = activity.getContentResolver();

            ContentValues contentValues = new ContentValues();

            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            // RELATIVE_PATH puts the new entry in the public Downloads folder under the same file
            // name.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

            // insert creates the entry and returns its URI; the bytes are written to that URI
            // below.
            final Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            try {
                // Construct empty byte array
                byte[] bytesList = new byte[(int) file.length()];

                // Read to byte array from file
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file))) {
                    // The whole file is read into a single buffer sized from file.length(), and
                    // the int cast limits this to files under 2 GB.
                    bufferedInputStream.read(bytesList, 0, bytesList.length);
                }

                // Write bytes from file to new location
                // The resolver stream writes into the MediaStore row inserted above.
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    outputStream.write(bytesList);
                    outputStream.flush();
                }
            } catch (Exception e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            }
        }
    }

    // Displays dialog for user to enter desired email address
    public void showEmailDialog() {
        LayoutInflater li = LayoutInflater.from(activity);
        // A prompt layout shared with other dialogs; its title text and input hint are set here
        // for the email case.
        View dialogEditTextView = li.inflate(R.layout.prompt_edit_text, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(dialogEditTextView);

        TextView textViewTitle = dialogEditTextView.findViewById(R.id.textView1);
        textViewTitle.setText(activity.getResources().getString(R.string.prompt_email_note));

        final EditText input = dialogEditTextView.findViewById(R.id.editTextDialogUserInput);
        input.setHint(activity.getResources().getString(R.string.prompt_hint_email_address));

        // setup a dialog window
            alertDialogBuilder
                    .setCancelable(false)
                    // Adds ok and cancel buttons to the dialog
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                // AlertDialog closes itself after this handler returns. After
                                // either validation toast the dialog is already gone, and the user
                                // has to open it again.
                                public void onClick(DialogInterface dialog, int id) {

                                    // Get users' entry
                                    String emailAddress = input.getText().toString().toLowerCase(Locale.ROOT).trim();

                                    // If the user has not entered an email address
                                    if(TextUtils.isEmpty(emailAddress)) {
                                        Toast.makeText(activity, activity.getResources().getString(R.string.toast_enter_email_address), Toast.LENGTH_LONG).show();
                                    // If the user has not entered a valid email address
                                    } else if(!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                                        Toast.makeText(activity, activity.getResources().getString(R.string.toast_enter_valid_email_address), Toast.LENGTH_LONG).show();
                                    } else {

                                        // Called with the lower-cased, trimmed address once it
                                        // passes both checks, before the email body is put
                                        // together.
                                        SingleEmailSender.sendEmail(emailAddress);

                                        // Get image HTML if it is not blank
                                        String image = null;
                                        // The image is embedded by its remote URL rather than
                                        // attached; a null or empty URL leaves image as null.
                                        if (imageUrl != null && !imageUrl.equals("")) {
                                            image = "<img src=\"" + imageUrl + "\" alt=\"Note-ify\">";
                                        }

                                        // Assemble field objects
                                        List<EmailDetail> emailDetailList = new ArrayList<>();

                                        // Pairs with empty values are skipped, so the list holds
                                        // zero, one or two entries, with the first pair always
                                        // ahead of the second.
                                        if (!firstDetailValue.equals("")) {
                                            EmailDetail firstDetail = new EmailDetail();
                                            firstDetail.setLabel(firstDetailLabel);
                                            firstDetail.setValue(firstDetailValue);
                                            emailDetailList.add(firstDetail);
                                        }

                                        if (!secondDetailValue.equals("")) {
                                            EmailDetail secondDetail = new EmailDetail();
                                            secondDetail.setLabel(secondDetailLabel);
                                            secondDetail.setValue(secondDetailValue);
                                            emailDetailList.add(secondDetail);
                                        }

                                        // Get content to send
                                        String content;
                                        // Builds the same body as exportPdf but without the title
                                        // prefix, because the title is passed to send as its own
                                        // argument.
                                        if (noteType.equals("video")) {
                                            String videoLink = "<a href=\"" + videoUrl + "\">" + videoUrl + "</a>";

                                            String contentLink;
                                            if (contentType.equals("link")) {
                                                // NoteExporter.this is needed because, inside this
                                                // listener, the local variable named content shadows
                                                // the field.
                                                contentLink = "<a href=\"" + NoteExporter.this.content + "\">" + NoteExporter.this.content + "</a>";
                                            } else {
                                                contentLink = NoteExporter.this.content;
                                            }

                                            content = videoLink + "<br><br>" + contentLink;

                                        } else {
                                            if (contentType.equals("link")) {
                                                content = "<a href=\"" + NoteExporter.this.content + "\">" + NoteExporter.this.content + "</a>";
                                            } else {
                                                content = NoteExporter.this.content;
                                            }
                                        }

                                        // Sends email
                                        EmailExporter emailExporter = new EmailExporter();
                                        // Passes the address, title, body, author, detail list and
                                        // image HTML, which may be null when the note has no
                                        // image.
                                        emailExporter.send(activity, emailAddress, title, content, author, emailDetailList, image, true);

                                        // Logs action in Firebase analytics
                                        Bundle analyticsBundle = new Bundle();
                                        analyticsBundle.putString("title", title);
                                        analytics.logEvent("email_sent", analyticsBundle);

                                        // This toast appears as soon as send returns.
                                        Toast.makeText(activity, activity.getResources().getString(R.string.toast_exporting), Toast.LENGTH_LONG).show();

                                        // The keyboard is hidden only on this path, not after the
                                        // validation toasts above.
                                        AppUtils.hideKeyboard(activity);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // cancel also dismisses the dialog, and the keyboard is hidden
                                    // on this path as well.
                                    dialog.cancel();
                                    AppUtils.hideKeyboard(activity);
                                }
                            });

            // create an alert dialog
            AlertDialog alertD = alertDialogBuilder.create();

        alertD.show();
    }

    // Generates PDF file that will be used by Google Drive in the backup method
    public void backupToGoogleDrive() {

        try {
            // Displays toast to notify user that the app is creating a back up
            Toast.makeText(activity, activity.getResources().getString(R.string.toast_creating_back_up), Toast.LENGTH_LONG).show();

            String content;

            // Image link, video link and anchor wrapping are added only when the note has an
            // image. Without an image the raw content is used, even for video or link notes.
            if (imageUrl != null && !imageUrl.equals("")) {

                // For an image note of type video with plain content, the body is the image, a
                // blank line, the video link, a blank line, then the content.
                String imageLink = "<img src=\"" + imageUrl + "\" alt=\"Note-ify\">";

                if (noteType.equals("video")) {
                    String videoLink = "<a href=\"" + videoUrl + "\">" + videoUrl + "</a>";

                    String contentLink;
                    if (contentType.equals("link")) {
                        contentLink = "<a href=\"" + this.content + "\">" + this.content + "</a>";
                    } else {
                        contentLink = this.content;
                    }

                    content = imageLink + "<br><br>" + videoLink + "<br><br>" + contentLink;

                } else {
                    String contentLink;
                    if (contentType.equals("link")) {
                        contentLink = "<a href=\"" + this.content + "\">" + this.content + "</a>";
                    } else {
                        contentLink = this.content;
                    }
                    content = imageLink + "<br><br>" + contentLink;
                }

            } else {
                content = this.content;
            }

            // The PDF goes to the app's private Documents directory, so other apps can reach it
            // only through the FileProvider URI built on success.
            ContextWrapper cw = new ContextWrapper(activity.getApplicationContext());
            File directory = cw.getDir("Documents", Context.MODE_PRIVATE);
            File pdfFile = new File(directory, title + ".pdf");
            if (pdfFile.getParent() != null) {

                PdfExporter pdfExporter = new PdfExporter(activity);
                pdfExporter.setTitle(title);
                pdfExporter.setIncludeBackground(false);
                pdfExporter.setFooter(null);
                pdfExporter.setPageSize(PrintAttributes.MediaSize.ISO_A4);
                // Unlike exportPdf, no title line is added to the HTML.
                pdfExporter.setHtml(content);
                pdfExporter.setOutputDirectory(pdfFile.getParent());
                pdfExporter.setCallback(new PdfExporter.Callback() {
                    @Override
                    public void onSuccess(String filePath) {

                        try {
                            // Checks if Google Drive is installed
                            activity.getPackageManager().getPackageInfo("com.google.android.apps.docs", 0);

                            // Gets authority of file to define where it goes
                            String authorities = activity.getApplicationContext().getPackageName();
                            // Gets content URI from FileProvider
                            Uri pdfUri = FileProvider.getUriForFile(activity, authorities, pdfFile);

                            // A send intent limited by setPackage to that one app, carrying the
                            // PDF as EXTRA_STREAM with a read grant on its URI.
                            Intent backupIntent = new Intent(Intent.ACTION_SEND);
                            backupIntent.setType("application/pdf");
                            backupIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                            backupIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            backupIntent.setPackage("com.google.android.apps.docs");
                            activity.startActivity(backupIntent);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            // Notify user that Google Drive is not installed on their device
                            Toast.makeText(activity, activity.getResources().getString(R.string.toast_google_drive_not_installed), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Generation failures reported by the exporter show the general error
                        // toast; the backup share is not attempted.
                        Toast.makeText(activity, activity.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
                    }
                });

                pdfExporter.generate();
            }

            // Logs action in Firebase analytics
            Bundle analyticsBundle = new Bundle();
            // Logged once generate() returns, whether or not the PDF or the Drive share
            // succeeded.
            analyticsBundle.putString("title", title);
            analytics.logEvent("backup_google_drive", analyticsBundle);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
        }
    }

    // Asks user for permission to export
    public void exportWithPermission() {
        // Below Marshmallow, permissions are granted at install time, so the export runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checks if storage permission has been granted
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When the permission is missing, no PDF is made on this call. The answer goes to
                // the activity's onRequestPermissionsResult with request code 11, and exportPdf
                // runs only on a later call made after the permission is granted.
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
            } else {
                exportPdf();
            }
        } else {
            exportPdf();
        }
    }

    // User wants to share the note
    public void shareNote() {

        // Plain text for the share. HTML content becomes text through Html.fromHtml, and every
        // variant ends with the store link.
        String sharedText;
        // If note has no title and no content to handle the exception of a title or content
        // not existing
        if ((title != null && title.equals("")) && (content != null && content.equals(""))) {

            // When title and content are both empty, only the video URL (for video notes) and the
            // store link are shared.
            if (noteType.equals("video")) {
                sharedText = videoUrl + "\n\n" + "https://play.google.com/store/apps/details?id=com.example.notes";
            } else {
                sharedText = "https://play.google.com/store/apps/details?id=com.example.notes";
            }

        } else {

            // If note has no title
            if (title != null && title.equals("")) {

                // This branch handles an empty title, so the text starts with the content; if
                // content is null, an empty string is used.
                String sharedContent = "";

                if (content != null) {
                    // Content that contains a style block is treated as a styled HTML table, and
                    // only its cell text is kept, one cell per line. Any other content is shared
                    // as it is.
                    if (content.contains("<style")) {
                        StringBuilder sharedContentSB = new StringBuilder();
                        // Splitting on "<style" makes each later piece begin inside a style block.
                        // The piece before the first block contains no "</style>" and is skipped.
                        String[] split = content.split("<style", 0);

                        // Iterates through every piece of repetitive HTML
                        for (String aSplit : split) {
                            if (aSplit.contains("</style>")) {
                                // Adding 8 skips the length of "</style>", keeping the markup
                                // after the last closing tag. That markup is then split on class=
                                // so that each piece starts with one element's class value.
                                String[] split2 = aSplit.substring(aSplit.lastIndexOf("</style>") + 8).split("class=", 0);

                                for (String aSplit2 : split2) {

                                    // A piece counts as a cell only if its class value starts with
                                    // "tg-" and it contains both a closing "> and a "</"; all
                                    // other pieces are dropped.
                                    if (aSplit2.contains("\"tg-") && aSplit2.contains("\">") && aSplit2.contains("</")) {
                                        // From "\"tg-0\">Milk&nbsp;</td>" this takes "Milk&nbsp;",
                                        // the text between the first "> (+2 skips those two
                                        // characters) and the first "</", then strips &nbsp; to
                                        // give "Milk".
                                        sharedContentSB.append(aSplit2.substring(aSplit2.indexOf("\">") + 2, aSplit2.indexOf("</")).replaceAll("&nbsp;", ""));
                                        // Html.fromHtml later turns each <br> into a line break,
                                        // giving one cell per line.
                                        sharedContentSB.append("<br>");
                                    }
                                }
                            }
                        }

                        sharedContent = sharedContentSB.toString();

                    } else {
                        sharedContent = content;
                    }
                }

                // Concatenating the Spanned result keeps only its text, so links and formatting
                // from the content are lost.
                if (noteType.equals("video")) {
                    sharedText = Html.fromHtml(sharedContent) + "\n\n" + videoUrl + "\n\n" + "https://play.google.com/store/apps/details?id=com.example.notes";
                } else {
                    sharedText = Html.fromHtml(sharedContent) + "\n\n" + "https://play.google.com/store/apps/details?id=com.example.notes";
                }
            } else {

                // If note has no content
                if (content != null && content.equals("")) {
                    // When the title is present but the content is empty, the text is the title,
                    // the video URL for video notes, and the store link.
                    if (noteType.equals("video")) {
                        sharedText = title + "\n\n" + videoUrl + "\n\n" + "https://play.google.com/store/apps/details?id=com.example.notes";
                    } else {
                        sharedText = title + "\n\n" + "https://play.google.com/store/apps/details?id=com.example.notes";
                    }
                } else {

                    String sharedContent = "";

                    if (content != null) {
                        // Uses the same table-cell extraction as the empty-title branch above.
                        if (content.contains("<style")) {
                            StringBuilder sharedContentSB = new StringBuilder();
                            String[] split = content.split("<style", 0);

                            // Iterates through every piece of repetitive HTML
                            for (String aSplit : split) {
                                if (aSplit.contains("</style>")) {
                                    String[] split2 = aSplit.substring(aSplit.lastIndexOf("</style>") + 8).split("class=", 0);

                                    for (String aSplit2 : split2) {

                                        if (aSplit2.contains("\"tg-") && aSplit2.contains("\">") && aSplit2.contains("</")) {
                                            sharedContentSB.append(aSplit2.substring(aSplit2.indexOf("\">") + 2, aSplit2.indexOf("</")).replaceAll("&nbsp;", ""));
                                            sharedContentSB.append("<br>");
                                        }
                                    }
                                }
                            }

                            sharedContent = sharedContentSB.toString();

                        } else {
                            sharedContent = content;
                        }
                    }

                    if (noteType.equals("video")) {
                        // With both title and content present, the order is title, video URL,
                        // content text, store link, each separated by a blank line.
                        sharedText = title + "\n\n" + videoUrl + "\n\n" + Html.fromHtml(sharedContent) + "\n\n" + "https://play.google.com/store/apps/details?id=com.example.notes";
                    } else {
                        sharedText = title + "\n\n" + Html.fromHtml(sharedContent) + "\n\n" + "https://play.google.com/store/apps/details?id=com.example.notes";
                    }
                }
            }
        }

        // Share note
        Intent shareNoteIntent = new Intent(Intent.ACTION_SEND);
        // A wildcard type lets the chooser offer apps that take the text and, when present, the
        // image stream.
        shareNoteIntent.setType("*/*");
        shareNoteIntent.putExtra(Intent.EXTRA_TEXT, sharedText);

        // The attached image is the local copy NoteImageLoader keeps in the private Images
        // directory (a .png). The FileProvider configuration must expose that directory, and the
        // read grant lets the receiving app open it.
        if (imageUrl != null && !imageUrl.equals("")) {
            ContextWrapper cw = new ContextWrapper(activity.getApplicationContext());
            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            File imagePath = new File(directory, AppUtils.imageFileName(imageUrl) + ".png");
            // Gets authority of file to define where it goes
            String authorities = activity.getApplicationContext().getPackageName();
            // Gets content URI from FileProvider
            Uri imageUri = FileProvider.getUriForFile(activity, authorities, imagePath);
            shareNoteIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareNoteIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The chooser is shown on every call, titled with the adapter_share_note string.
        activity.startActivity(Intent.createChooser(shareNoteIntent, activity.getResources().getString(R.string.adapter_share_note)));
    }
}
