/*
 * InfoActivity that loads the "news" page under the title News.
 */
package com.ralviren.kajol.activity;

public class NewsActivity extends InfoActivity {

    @Override
    protected String getPage() {
        return "news";
    }

    @Override
    protected String getTitleText() {
        return "News";
    }
}
