package com.quarilix.util.hmi;

import com.quarilix.util.NdStringsLoader;

/**
 * Internal string utility.
 */
public class NdStrings {
    /**
     * The loader to work with.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    /**
     * Get the message entry.
     * 
     * @param messageId
     *            the message id
     * @return the message
     */
    static String getString(String messageId) {
        // The message ID is a lookup key, not display text.
        return loader.get(messageId);
    }

    /**
     * Format the message.
     * 
     * @param messageId
     *            the message id
     * @param args
     *            the arguments for the message
     * @return the message
     */
    static String formatArray(String messageId, Object[] args) {
        // Array elements fill the message's placeholders in order.
        return loader.format(messageId, args);
    }

    /**
     * Format the message.
     * 
     * @param messageId
     *            the message id
     * @param arg0
     *            the arguments for the message
     * @return the message
     */
    static String formatOne(String messageId, Object arg0) {
        return loader.format(messageId, arg0);
    }

    /**
     * Format the message.
     * 
     * @param messageId
     *            the message id
     * @param arg0
     *            the arguments for the message
     * @param arg1
     *            the arguments for the message
     * @return the message
     */
    static String formatTwo(String messageId, Object arg0, Object arg1) {
        return loader.format(messageId, arg0, arg1);
    }

    /**
     * Format the message.
     * 
     * @param messageId
     *            the message id
     * @param arg0
     *            the arguments for the message
     * @param arg1
     *            the arguments for the message
     * @param arg2
     *            the arguments for the message
     * @return the message
     */
    static String formatThree(String messageId, Object arg0, Object arg1, Object arg2) {
        // Arguments fill the first three placeholders in order.
        return loader.format(messageId, arg0, arg1, arg2);
    }

    /**
     * Format the message.
     * 
     * @param messageId
     *            the message id
     * @param arg0
     *            the arguments for the message
     * @param arg1
     *            the arguments for the message
     * @param arg2
     *            the arguments for the message
     * @param arg3
     *            the arguments for the message
     * @return the message
     */
    static String formatFour(String messageId, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(messageId, arg0, arg1, arg2, arg3);
    }

}
