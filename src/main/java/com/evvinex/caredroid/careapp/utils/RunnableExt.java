package com.evvinex.caredroid.careapp.utils;

/**
 * A unit of work that may throw; {@link com.evvinex.caredroid.careapp.content.Content} runs it off
 * the main thread and reports a thrown exception instead of crashing.
 */
public interface RunnableExt {

    void run() throws Exception;
}
