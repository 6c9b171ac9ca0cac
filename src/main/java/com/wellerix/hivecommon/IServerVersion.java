package com.wellerix.hivecommon;

/**
 * Marks a platform's enum of known server versions.
 */
public interface IServerVersion {
}
