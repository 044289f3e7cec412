/*
 * Declares eight work states, whose declaration order sets each constant's ordinal.
 */
package com.zero.support.work;

public enum Status {
    PENDING, ENQUEUED, RUNNING,PROGRESS,FINISHED, COMPLETED, FAILED, CANCELED
}
