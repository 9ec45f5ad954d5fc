package com.ellelin.decmethod.io;

/**
 * Context type for decision method writers; declares no members.
 */

public interface DecMethodWriterContext {
}
