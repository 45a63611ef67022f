package com.dalrofen.note_ify.email;

import sendinblue.ApiClient;
import sendinblue.ApiException;
import sendinblue.Configuration;
import sendinblue.auth.ApiKeyAuth;

import sibApi.ContactsApi;

import sibModel.CreateContact;

public class NewContact {

    /**
     * Returns at once. The contact is created on a new background thread, so the caller gets no
     * result, and an ApiException is only printed. Each call starts its own thread.
     */
    public static void byEmailAddress(String emailAddress) {
        ApiClient defaultClient = Configuration.getDefaultApiClient();
        // Configure API key authorization: api-key
        ApiKeyAuth APIKey = (ApiKeyAuth) defaultClient.getAuthentication("api-key");
        APIKey.setApiKey("YOUR_API_KEY");

        // Instantiate the client
        ContactsApi apiInstance = new ContactsApi();

        // Body with the contact details
        CreateContact createContact = new CreateContact();
        // The email is the only field set on the contact body.
        createContact.email(emailAddress);

        // Run the api call on separate thread from main thread
        Thread thread = new Thread(new Runnable() {
            // createContact is read on the new thread, so it must not be changed after start.
            public void run() {
                try {
                    apiInstance.createContact(createContact);
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        });
        // Run the thread
        thread.start();
    }

}
