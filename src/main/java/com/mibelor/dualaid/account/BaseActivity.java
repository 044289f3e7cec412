package com.mibelor.dualaid.account;

/**
 * Base of the account screens without fragments (password, phone, lock list, feedback): the
 * same page name and soft-keyboard helpers as {@link BaseFragmentActivity}, and a page title.
 */
public class BaseActivity extends BaseFragmentActivity {

    /** The title the screen shows; screens with a title bar override it. */
    public String getPageTitle() {
        // By default the title is the page name, the class's simple name.
        return getPageName();
    }
}
