package com.mibelor.dualaid.shortcut;

/** One entry of the help list (HelpData): a numbered question and its answer, which may hold links. */
public class HelpItem {
    /**
     * Null until a title is set; unlike content it has no default.
     */
    private String title;
    /** Empty until an answer is set. */
    private CharSequence content = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }
}
