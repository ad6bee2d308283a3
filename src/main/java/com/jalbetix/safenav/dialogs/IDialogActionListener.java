/*
 * Callback through which a dialog reports how it was closed, as one action kind plus optional
 * extra values.
 */
package com.jalbetix.safenav.dialogs;

public interface IDialogActionListener {


    public enum ActionType {
        ACTION_CANCEL,// cancel
        ACTION_BACK,// back / negative

        ACTION_CONFIRM,
        ACTION_X_CONFIRM
        ;

    }



    void onDialogAction(ActionType actionType, Object... params);


}
