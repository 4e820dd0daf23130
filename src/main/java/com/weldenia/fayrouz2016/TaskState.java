package com.weldenia.fayrouz2016;

/**
 * State of a PlaylistFile or PlaylistExpander task. Another thread may set CANCELLED while the
 * task runs; the task checks it as it goes.
 */
enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
