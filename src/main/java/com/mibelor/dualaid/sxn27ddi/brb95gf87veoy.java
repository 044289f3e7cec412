package com.mibelor.dualaid.sxn27ddi;

import com.mibelor.dualaid.shortcut.AliWebViewActivity;

/**
 * The web page that the ticket list and the pay pages open with "click_url" and "from" (from
 * "MyTicket" goes back to the ticket list): the app's web page.
 */
public class brb95gf87veoy extends AliWebViewActivity {
}
