/*
 * Declares an activity that adds nothing to its base activity class.
 */
package com.mibelor.dualaid.account;

public class PlaceholderActivity extends BaseFragmentActivity {

}
