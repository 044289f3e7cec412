/*
 * Builds the numbered help-centre list from string resources. getInstance returns one shared
 * instance, and loadHelpItems clears and refills its helpItems list. On Android 8.0+ it may first
 * add notification-permission entries with clickable links. It then picks a channel-, model- or
 * default-prefixed family of question and answer resources and appends pairs by index 1, 2, 3 …
 * until one is missing or a mode limit is reached. getElveTixRulesSpan turns a JSON rule text from
 * preferences into clickable text, which loadHelpItems appends to one answer in cycle mode.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.interstitial.NotificationUtil;
import com.mibelor.dualaid.interstitial.PhoneModelUtil;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpData {
    private final String tag = "HelpData";

    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from each creating
     * an instance.
     */
    private static HelpData instance;
    /**
     * Public and mutable; loadHelpItems clears and refills this same list object, so anyone
     * holding a reference sees it change during a reload.
     */
    public List<HelpItem> helpItems = new ArrayList<>();

    public static synchronized HelpData getInstance() {
        if (instance == null) {
            instance = new HelpData();
        }
        return instance;
    }

    public void loadHelpItems(final Context context) {
        // Clearing first makes numbering restart at 1, since each title number is helpItems.size()
        // + 1 at the moment the item is built.
        helpItems.clear();

        String strQuestionPrefix = "ad_help_center_question";
        String strAskPrefix = "ad_help_center_ask";

        // Notification help is added only from API 26 upward; on older systems the method goes
        // straight to the resource-driven questions.
        if (Build.VERSION.SDK_INT >= 26) {//8.0+
            String questionText;
            String openText;
            //添加如何开启通知权限的帮助
            String appName = ResourceUtil2.getStringRes(context, R.string.help_notification_question_part1);
            questionText = String.format(appName, ResourceUtil2.getStringRes(context, R.string.title_name));
            ResourceUtil2.getStringRes(context, R.string.help_notification_question_part2);
            // Member mode skips this entry. The list is empty right after the clear, so this item
            // is titled "1. " followed by the ask text.
            if (helpItems != null && !MJBManager.isMemberMode()) {
                int beginNumber = helpItems.size();
                Spannable spStr;
                // The question text is put into a template and then found again with indexOf, so
                // the clickable span covers the part that opens this app's notification settings.
                String content = String.format(ResourceUtil2.getStringRes(context, R.string.help_notification_question_majia), questionText);
                spStr = new SpannableStringBuilder(content);
                int start = content.indexOf(questionText);
                int end = start + questionText.length();
                if (start < 0) start = 0;
                spStr.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ResourceUtil2.getColorRes(context, R.color.add_title_bg));
                    }
                    @Override
                    public void onClick(View view) {
                        NotificationUtil.openAppNotificationSettings(context, context.getPackageName());
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                openText = ResourceUtil2.getStringRes(context, R.string.help_notification_ask);
                // An empty template or title returns from the whole method, not just this entry,
                // so no resource questions are loaded either.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(openText)) {
                    return;
                }
                HelpItem item = new HelpItem();
                item.setTitle(beginNumber + 1 + ". " + openText);
                item.setContent(spStr);
                helpItems.add(item);
            }
                // Added only for the "huawei" channel, whether or not member mode is on. Its
                // number follows what is already listed, e.g. "2. " after the entry above, or "1.
                // " in member mode.
                if (helpItems != null && (TextUtils.equals(PhoneInfoUser.getChannel(context), "huawei"))){//华为
                    String goSetting = ResourceUtil2.getStringRes(context, R.string.go_setting);
                    int beginNumber = helpItems.size();
                    String how = ResourceUtil2.getStringRes(context, R.string.how_setting);
                    String content = String.format(ResourceUtil2.getStringRes(context, R.string.help_huawei_notification_question), how, goSetting);
                    Spannable spStr;
                    int start;
                    int end;
                    spStr = new SpannableStringBuilder(content);
                    // Two spans go into one text: the go-setting phrase opens the system
                    // notification settings, and the how phrase shows the setting course. Each is
                    // found with indexOf, so only its first occurrence is clickable.
                    start = content.indexOf(goSetting);
                    end = start + goSetting.length();
                    if (start < 0) start = 0;
                    spStr.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ResourceUtil2.getColorRes(context, R.color.add_title_bg));
                        }
                        @Override
                        public void onClick(View view) {
                            NotificationUtil.openSystemNotificationSetting(context);
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = content.indexOf(how);
                    end = start + how.length();
                    if (start < 0) start = 0;
                    spStr.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ResourceUtil2.getColorRes(context, R.color.add_title_bg));
                        }
                        @Override
                        public void onClick(View view) {
                            NotificationUtil.showSettingCourse(context);
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    String hw = ResourceUtil2.getStringRes(context, R.string.help_huawei_notification_ask);
                    // As above, an empty template or title returns from loadHelpItems entirely.
                    if (TextUtils.isEmpty(content) || TextUtils.isEmpty(hw)) {
                        return;
                    }
                    HelpItem item = new HelpItem();
                    item.setTitle(beginNumber + 1 + ". " + hw);
                    item.setContent(spStr);
                    helpItems.add(item);
                }

        }

        // Chooses the resource family. If "<channel>_ad_help_center_question1" gives non-empty
        // text, the channel family is used. Otherwise the model name is tried, lower-cased with
        // spaces turned into underscores, e.g. model "Mi 9" checks
        // "mi_9_ad_help_center_question1". If neither gives text, the plain names stay.
        String channel = PhoneInfoUser.getChannel(context);
        String prefChannelQuestion = channel + "_";
        String questionStr =
                ResourceUtil2.getString(context, prefChannelQuestion + "ad_help_center_question1");
        Log.v(tag, prefChannelQuestion + " string:" + questionStr);
        if (!TextUtils.isEmpty(questionStr)) {
            strQuestionPrefix = prefChannelQuestion + "ad_help_center_question";
            strAskPrefix = prefChannelQuestion + "ad_help_center_ask";
        } else {
            String model = PhoneModelUtil.getModelName(context);
            String modelQuestion = model.toLowerCase().replace(" ", "_") + "_";
            if (!TextUtils.isEmpty(
                    ResourceUtil2.getString(context, modelQuestion + "ad_help_center_question1"))) {
                strQuestionPrefix = modelQuestion + "ad_help_center_question";
                strAskPrefix = modelQuestion + "ad_help_center_ask";
            }
        }
        String appName = ResourceUtil2.getStringRes(context, R.string.app_name);
        // Counts i up from 1 with no fixed end. The loop breaks at the first index with no
        // question resource, and it returns once i passes 8 in compact mode or 10 in member mode.
        for (int i = 1; i > 0; i++) {
            if (MJBManager.isCompactMode() && i > 8) {
                return;
            }
            if (MJBManager.isMemberMode() && i > 10) {
                return;
            }
            // getIdentifier returns 0 when no string resource has that name, which sends control
            // to the break in the else branch.
            final int identifier = context.getResources().getIdentifier(strQuestionPrefix + i, "string",
                    context.getPackageName());
            if (identifier > 0) {
                HelpItem item = new HelpItem();
                String questionContent = context.getString(identifier);
                if (!TextUtils.isEmpty(questionContent)) {
                    StringBuilder builder = new StringBuilder();
                    // The number is the count of items already added plus one, not i, so skipped
                    // indexes leave no gaps in the shown numbering.
                    String prefix = builder.append(helpItems == null ? 1 : helpItems.size() + 1).append(". ").toString();
                    // Formats the question with the app name and replaces any leading number in
                    // the resource, such as "4. " or "4.", with the computed prefix. For example,
                    // with two notification entries already listed, question 1 is titled "3. …".
                    item.setTitle(String.format(questionContent, appName).replaceFirst("^\\d+\\. ?", prefix));
                }

                // The version test passes from API 9 up; an empty question moves on to the next
                // index without adding an item.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    if (questionContent.isEmpty()) {
                        continue;
                    }
                }

                // The answer uses the same index under the ask prefix; when that resource is
                // missing or empty, this block sets no content.
                int itemContentId = context.getResources().getIdentifier(strAskPrefix + i, "string", context.getPackageName());
                if (itemContentId > 0) {
                    String s = context.getString(itemContentId);
                    if (!TextUtils.isEmpty(s)) {
                        s = String.format(s, appName);
                        // Answer 13 in cycle mode: users who pass checkVip get the answer, a blank
                        // line, and the pay-rules text when that text is non-empty; everyone else
                        // gets the plain answer.
                        if (MJBManager.isCycleMode() && i == 13) {
                            if (!VipManager.checkVip(context, false)) {
                                item.setContent(s);
                            } else {
                                SpannableStringBuilder ssb = new SpannableStringBuilder(s + "\n\n");
                                SpannableString span = getElveTixRulesSpan(context);
                                if (span != null && !TextUtils.isEmpty(span.toString())) {
                                    ssb.append(span);
                                }
                                item.setContent(ssb);
                            }
                        } else if (MJBManager.isMemberMode() && i == 2) {
                            // Answer 2 in member mode: the searched phrase is 16 characters long,
                            // so the span from index to index + 16 covers exactly that phrase, and
                            // clicking it opens the pay screen.
                            Spannable charSequence = new SpannableStringBuilder(s);
                            int index = s.indexOf("前往会员中心，先登录手机号再购买");
                            if (index != -1) {
                                charSequence.setSpan(new ClickableSpan() {
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(ResourceUtil2.getColorRes(context, R.color.button_bg));
                                        ds.setUnderlineText(true);
                                    }

                                    @Override
                                    public void onClick(View widget) {
                                        Intent pay = GameUtil.createPayIntent(context);
                                        // NEW_TASK is required by startActivity when the context
                                        // is not an Activity, which this stored context may not
                                        // be.
                                        pay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(pay);
                                    }
                                }, index, index + 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            item.setContent(charSequence);
                        } else {
                            item.setContent(s);
                        }
                    }
                }
                // Only items with non-empty content are kept. A question without an answer is
                // dropped, and the next kept item takes its number.
                if (item.getContent().toString().length() > 0 && !"".equals(item.getContent().toString()) && item.getContent().toString() != null) {
                    helpItems.add(item);
                }
            } else {
                break;
            }
        }
    }

    /**
     * Reads the "cycle_pay_rules" JSON from the "alipay" preferences. Each '#' in its "rule" text
     * becomes a line break, and each string in its "replace" array becomes an underlined clickable
     * span at its first occurrence, opening this package's "<package>.action.customer.consult"
     * action. For example, {"rule":"A#B","replace":["B"]} gives "A\nB" with B clickable. Returns
     * null when nothing is stored.
     */
    public SpannableString getElveTixRulesSpan(Context context) {
        String elveTixRule = SpM.getString(context, "alipay", "cycle_pay_rules", "");
        LogUtil.logInfo("HelpData", "getElveTixRulesSpan: elveTixRule=" + elveTixRule);
        SpannableString elveTixRulesSpan = null;
        if (!TextUtils.isEmpty(elveTixRule)) {
            try {
                JSONObject jsonObject = new JSONObject(elveTixRule);
                // optString gives an empty string when "rule" is absent; the resulting empty span
                // is skipped by the cycle-mode caller.
                String rule = jsonObject.optString("rule");
                Log.d("HelpData", "onSuccess: rule=" + rule);
                rule = rule.replaceAll("#", "\n");
                elveTixRulesSpan = new SpannableString(rule);
                JSONArray replaceArray = jsonObject.optJSONArray("replace");
                if (replaceArray != null) {
                    for (int i = 0; i < replaceArray.length(); i++) {
                        String repStr = replaceArray.optString(i);
                        // Only the first match is linked, and a phrase that does not appear in the
                        // text is skipped.
                        int indexOf = elveTixRulesSpan.toString().indexOf(repStr);
                        if (indexOf != -1) {
                            elveTixRulesSpan.setSpan(new ClickableSpan() {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(context.getResources().getColor(R.color.color_4267b2));
                                    ds.setUnderlineText(true);
                                }

                                @Override
                                public void onClick(View widget) {
                                    Intent i = new Intent(context.getPackageName() + ".action.customer.consult");
                                    // Limiting the intent to this package means only this app's
                                    // own components can answer the action.
                                    i.setPackage(context.getPackageName());
                                    context.startActivity(i);
                                }
                            }, indexOf, indexOf + repStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only printed; if it happens before the span is built, null is
                // returned and the caller appends nothing.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return elveTixRulesSpan;
    }
}
