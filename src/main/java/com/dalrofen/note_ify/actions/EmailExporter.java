package com.dalrofen.note_ify.actions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.print.PrintAttributes;

import com.dalrofen.note_ify.R;
import com.dalrofen.note_ify.util.EmailDetail;
import com.dalrofen.note_ify.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import pdf.html.export.PdfExporter;
import sendinblue.ApiException;
import sendinblue.Configuration;
import sendinblue.auth.ApiKeyAuth;
import sibApi.TransactionalEmailsApi;
import sibModel.SendSmtpEmail;
import sibModel.SendSmtpEmailAttachment;
import sibModel.SendSmtpEmailSender;
import sibModel.SendSmtpEmailTo;

// Sends a note to an e-mail address through Sendinblue's transactional e-mail API
public class EmailExporter {

    /**
     * The body is the note's image (if any), title, date and content. Each detail goes with the
     * e-mail as a file (label = its URL, value = its name). With attachPdf the note is also written
     * to a PDF (app_Documents/{title}.pdf) that goes with the e-mail. As in SingleEmailSender, the
     * request runs on its own thread and failures are only logged.
     */
    public void send(Activity activity, String emailAddress, String title, String content, String date, List<EmailDetail> details, String image, boolean attachPdf) {
        // Configure API key authorization: api-key
        ApiKeyAuth apiKey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("api-key");
        apiKey.setApiKey("YOUR_API_KEY");

        String html = (image != null ? image + "<br><br>" : "")
                + "<h2>" + title + "</h2>"
                + "<p>" + date + "</p>"
                + content;

        SendSmtpEmail email = new SendSmtpEmail()
                .sender(new SendSmtpEmailSender().name(activity.getResources().getString(R.string.app_name)).email("YOUR_SENDER_EMAIL"))
                .addToItem(new SendSmtpEmailTo().email(emailAddress))
                .subject(title.equals("") ? activity.getResources().getString(R.string.app_name) : title)
                .htmlContent(html);

        for (EmailDetail detail : details) {
            email.addAttachmentItem(new SendSmtpEmailAttachment().url(detail.getLabel()).name(detail.getValue()));
        }

        TransactionalEmailsApi apiInstance = new TransactionalEmailsApi();
        Runnable sendTask = () -> new Thread(() -> {
            try {
                apiInstance.sendTransacEmail(email);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }).start();

        if (attachPdf) {
            File directory = new ContextWrapper(activity.getApplicationContext()).getDir("Documents", Context.MODE_PRIVATE);
            PdfExporter pdfExporter = new PdfExporter(activity);
            pdfExporter.setTitle(title);
            pdfExporter.setIncludeBackground(false);
            pdfExporter.setFooter(null);
            pdfExporter.setPageSize(PrintAttributes.MediaSize.ISO_A4);
            pdfExporter.setHtml(title + "<br><br>" + content);
            pdfExporter.setOutputDirectory(directory.getPath());
            pdfExporter.setCallback(new PdfExporter.Callback() {
                @Override
                public void onSuccess(String filePath) {
                    try {
                        File pdfFile = new File(filePath);
                        InputStream in = new FileInputStream(pdfFile);
                        email.addAttachmentItem(new SendSmtpEmailAttachment().content(FileUtils.readBytes(in)).name(pdfFile.getName()));
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendTask.run();
                }

                @Override
                public void onError(String message) {
                    // The e-mail still goes, without the PDF
                    sendTask.run();
                }
            });
            pdfExporter.generate();
        } else {
            sendTask.run();
        }
    }
}
