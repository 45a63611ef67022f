/*
 * Sends one templated transactional email to a single address through the Sendinblue client. The
 * request runs on a new thread, and failures are only printed, so the caller gets no result or
 * error.
 */
package com.dalrofen.note_ify.email;

import sibApi.TransactionalEmailsApi;

import sibModel.SendSmtpEmail;
import sibModel.SendSmtpEmailTo;

import java.util.ArrayList;
import java.util.List;

import sendinblue.ApiException;
import sendinblue.Configuration;
import sendinblue.auth.ApiKeyAuth;

public class ListEmailSender {
    public static void sendEmailToList(String email) {

        // The key is set on the library's default client, so it also applies to other API objects
        // that use that client.
        ApiKeyAuth apiKey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("api-key");
        apiKey.setApiKey("YOUR_API_KEY");

        TransactionalEmailsApi apiInstance = new TransactionalEmailsApi();
        List<SendSmtpEmailTo> emailRecipients = new ArrayList<>(); // Email recipients
        SendSmtpEmailTo emailRecipient = new SendSmtpEmailTo();
        emailRecipient.email(email);
        emailRecipients.add(emailRecipient);
        SendSmtpEmail listEmail = new SendSmtpEmail();
        listEmail.to(emailRecipients);
        listEmail.templateId(22L);
        // A separate thread keeps the request off the main thread, where Android does not allow
        // network calls; the method returns before the send finishes.
        new Thread(() -> {
            try {
                apiInstance.sendTransacEmail(listEmail);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
