/*
 * Adds one email address as a contact through the Sendinblue contacts API, setting the key on the
 * default client and making the request on a new thread whose errors are only printed.
 */
package com.dalrofen.note_ify.email;

import sendinblue.ApiException;
import sendinblue.Configuration;
import sendinblue.auth.ApiKeyAuth;

import sibApi.ContactsApi;

import sibModel.CreateContact;

public class SingleEmailSender {
    public static void sendEmail(String email) {
        // Configure API key authorization: api-key
        ApiKeyAuth apiKey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("api-key");
        apiKey.setApiKey("YOUR_API_KEY");

        ContactsApi apiInstance = new ContactsApi();
        CreateContact singleEmail = new CreateContact();
        singleEmail.email(email);
        // As with the list email, the call leaves the main thread and the method returns before it
        // completes.
        new Thread(() -> {
            try {
                apiInstance.createContact(singleEmail);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
