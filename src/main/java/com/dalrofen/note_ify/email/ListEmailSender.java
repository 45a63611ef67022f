package com.dalrofen.note_ify.email;

import i.b_2;

import j.d_2;
import j.h_2;

import java.util.ArrayList;
import java.util.List;

import sendinblue.ApiException;
import sendinblue.Configuration;
import sendinblue.h.ApiKeyAuth;

public class ListEmailSender {
    public static void sendEmailToList(String email) {

        ApiKeyAuth apiKey = (ApiKeyAuth) Configuration.a().k("api-key");
        apiKey.b("YOUR_API_KEY");

        b_2 apiInstance = new b_2();
        // A list of one: the given address is the only recipient.
        List<h_2> emailRecipients = new ArrayList<>(); // Email recipients
        h_2 emailRecipient = new h_2();
        emailRecipient.a(email);
        emailRecipients.add(emailRecipient);
        d_2 listEmail = new d_2();
        listEmail.f(emailRecipients);
        listEmail.e(22L);
        // As in SingleEmailSender, a background thread keeps the network call off the main thread,
        // and errors are only printed.
        new Thread(() -> {
            try {
                apiInstance.a(listEmail);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
