// Stand-in for the cloud SDK user (class "_User"): sign-up and log-in against the in-process LocalCloud store.
package com.avos.avoscloud;

public class AVUser extends AVObject {
    String password;

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void signUpInBackground(final SignUpCallback callback) {
        LocalCloud.background(() -> {
            LocalCloud.signUp(this);
            return null;
        }, (r, e) -> callback.done(e));
    }

    public static void logInInBackground(final String username, final String password, final LogInCallback<AVUser> callback) {
        LocalCloud.background(() -> LocalCloud.logIn(username, password), (r, e) -> callback.done((AVUser) r, e));
    }

    /**
     * Held in memory only; the SDK keeps the logged-in user across app restarts.
     */
    public static AVUser getCurrentUser() {
        return LocalCloud.currentUser();
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<AVUser>("_User");
    }
}
