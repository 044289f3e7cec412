package com.galtenor.kxqp.ui;

/**
 * The notice dialog of the legacy first-run screen (HelloActivity): a message with cancel and
 * confirm, whose answer goes to an ActionListener.
 */
public class NoticeDialog {

    /** Hears which button of the notice was pressed. */
    public interface ActionListener {
        /**
         * The cancel and confirm buttons each have their own callback.
         */
        void onCancel();

        void onConfirm();
    }
}
