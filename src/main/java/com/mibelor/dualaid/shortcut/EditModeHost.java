package com.mibelor.dualaid.shortcut;

/**
 * A screen that hosts the app grid and shows its delete (edit) mode: entered by a long press,
 * left by a tap outside or the delete broadcast.
 */
public interface EditModeHost {

    void setDeleteMode(boolean deleteMode);

    /**
     * Both defaults forward to setDeleteMode, so implementers override only that method.
     */
    default void setEditMode(boolean editMode) {
        setDeleteMode(editMode);
    }

    default void setDeleteState(boolean deleteState) {
        setDeleteMode(deleteState);
    }
}
