/*
 * Calls profile fragments make to change pages, submit edits, reload the profile or restart from
 * splash.
 */
package com.welmenex.irib.profile;

interface ProfileNavigator {
    void navigateTo(ProfileUtils.LoginPage page);

    void exitToSplash();

    void showProfile();

    void showEditProfile();

    void loadProfile();

    void submitProfile(String name, int birthYear, boolean isMale);
}
