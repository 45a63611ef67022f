package com.dalrofen.note_ify.email;

import sendinblue.ApiException;
import sendinblue.Configuration;
import sendinblue.h.ApiKeyAuth;

public class SingleEmailSender {
    public static void sendEmail(String email) {
        // Configure API key authorization: api-key
        ApiKeyAuth apiKey = (ApiKeyAuth) Configuration.a().k("api-key");
        apiKey.b("YOUR_API_KEY");

        i.a_2 apiInstance = new i.a_2();
        j.a_2 singleEmail = new j.a_2();
        singleEmail.a(email);
        // The request runs on its own thread because Android forbids network calls on the main
        // thread. Failures are only logged, and the caller never learns the outcome.
        new Thread(() -> {
            try {
                apiInstance.a(singleEmail);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
