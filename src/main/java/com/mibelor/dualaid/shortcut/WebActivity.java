package com.mibelor.dualaid.shortcut;

/**
 * The web page screen under a second name: the M6 Note opens its pages here instead of in
 * AliWebViewActivity (see AliWebViewActivity.onCreate).
 */
public class WebActivity extends AliWebViewActivity {
}
