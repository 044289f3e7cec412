/*
 * Declares an activity that inherits all behaviour from brb95gf87veoy unchanged.
 */
package com.galtenor.kxqp.ui;

import com.mibelor.dualaid.sxn27ddi.brb95gf87veoy;

public class PayWebViewActivity extends brb95gf87veoy {
}
