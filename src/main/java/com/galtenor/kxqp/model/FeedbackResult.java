package com.galtenor.kxqp.model;

/** The feedback server's answer to a sent feedback: the id that its pictures are then sent with. */
public class FeedbackResult {
    /**
     * The pictures are sent with this id, so it must arrive first.
     */
    public String feedbackId;

    @Override
    public String toString() {
        return "FeedbackResult{feedbackId='" + feedbackId + "'}";
    }
}
