/*
 * InfoActivity that loads the "privacy_policy" page under the title Privacy Policy.
 */
package com.ralviren.kajol.activity;

public class PrivacyActivity extends InfoActivity {

    @Override
    protected String getPage() {
        return "privacy_policy";
    }

    @Override
    protected String getTitleText() {
        return "Privacy Policy";
    }
}
