/*
 * Holds a global three-state switch, cycled by State.next, and reports whether either backup state
 * or specifically the second backup is active.
 */
package com.galtenor.kxqp.util.network

object Mock {

    enum class State {NORMAL, BACKUP1, BACKUP2;
        /** 切下一态：NORMAL→BACKUP1→BACKUP2→NORMAL（循环）。 */
        fun next(): State = when (this) {
            NORMAL -> BACKUP1
            BACKUP1 -> BACKUP2
            BACKUP2 -> NORMAL
        }
    }

    var state: State = State.NORMAL

    fun isBackup(): Boolean = state == State.BACKUP1 || state == State.BACKUP2
    fun isBackupTwo(): Boolean = state == State.BACKUP2
}
