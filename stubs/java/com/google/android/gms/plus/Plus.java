// Stand-in for Google Play services (com.google.android.gms.plus.Plus), written for this project;
// not the vendor's code. The signed-in person and account name come from the sign-in setting
// (stubs.signin.SignInSettings, keys google.id/name/email/gender/image).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import stubs.signin.SignInSettings;

public class Plus {

    public static final Object API = new Object();

    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final People PeopleApi = new People();

    public static final Account AccountApi = new Account();

    public static class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            String gender = SignInSettings.get("google.gender");
            return new Person(SignInSettings.get("google.id"), SignInSettings.get("google.name"),
                    gender == null ? 2 : Integer.parseInt(gender), new Person.Image(SignInSettings.get("google.image")));
        }
    }

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return SignInSettings.get("google.email");
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            SignInSettings.googleAccountChosen = false;
        }

        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
        }
    }
}
